package com.jalvanix.rastreadordecelular.atributos;

/**
 * Uma opção do tamanho da cerca eletrônica: o spinner mostra o nome, e o multiplicador é a
 * distância em metros.
 */
public class FormatoPeriodo {

    private Long id;
    private String nome;
    private int multiplicador;

    public void setId(Long id) { this.id = id; }
    public void setNome(String nome) { this.nome = nome; }
    public int getMultiplicador() { return multiplicador; }
    public void setMultiplicador(int multiplicador) { this.multiplicador = multiplicador; }

    @Override
    public String toString() {
        return nome;
    }
}
