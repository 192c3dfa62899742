package com.jalvanix.rastreadordecelular.atributos;

/**
 * Dados digitados pelo usuário e recebidos do servidor, passados entre os passos de uma tela.
 */
public class Atributos {

    private String renavam;
    private String nome;
    private String email;
    private String placaRastreada;
    private String placaRastreadaLetra;
    private String latitudeStr;
    private String longitudeStr;
    private String dataBancoStr;
    private String horaBancoStr;
    private String precisaoStr;
    private double latidudeDb;
    private double longitudeDb;

    public String getRenavam() { return renavam; }
    public void setRenavam(String renavam) { this.renavam = renavam; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPlacaRastreada() { return placaRastreada; }
    public void setPlacaRastreada(String placaRastreada) { this.placaRastreada = placaRastreada; }
    public String getPlacaRastreadaLetra() { return placaRastreadaLetra; }
    public void setPlacaRastreadaLetra(String placaRastreadaLetra) { this.placaRastreadaLetra = placaRastreadaLetra; }
    public String getLatitudeStr() { return latitudeStr; }
    public void setLatitudeStr(String latitudeStr) { this.latitudeStr = latitudeStr; }
    public String getLongitudeStr() { return longitudeStr; }
    public void setLongitudeStr(String longitudeStr) { this.longitudeStr = longitudeStr; }
    public String getDataBancoStr() { return dataBancoStr; }
    public void setDataBancoStr(String dataBancoStr) { this.dataBancoStr = dataBancoStr; }
    public String getHoraBancoStr() { return horaBancoStr; }
    public void setHoraBancoStr(String horaBancoStr) { this.horaBancoStr = horaBancoStr; }
    public String getPrecisaoStr() { return precisaoStr; }
    public void setPrecisaoStr(String precisaoStr) { this.precisaoStr = precisaoStr; }
    public double getLatidudeDb() { return latidudeDb; }
    public void setLatidudeDb(double latidudeDb) { this.latidudeDb = latidudeDb; }
    public double getLongitudeDb() { return longitudeDb; }
    public void setLongitudeDb(double longitudeDb) { this.longitudeDb = longitudeDb; }
}
