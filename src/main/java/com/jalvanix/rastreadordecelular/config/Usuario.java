package com.jalvanix.rastreadordecelular.config;

/**
 * Usuário gravado no Firebase em novos_usuarios/k0/k1/k2/k3/id, onde k0..k3 são os quatro
 * primeiros caracteres da chave (o nome). Os getters são lidos pelo Firebase ao gravar.
 */
public class Usuario {

    private String id;
    private String nome;
    private String email;
    private String senha;
    private String token;
    private String data;
    private String hora;
    private String ip;

    public void salvar() {
        ConfiguracaoFirebase.getFirebase().child("novos_usuarios")
                .child(nome.substring(0, 1))
                .child(nome.substring(1, 2))
                .child(nome.substring(2, 3))
                .child(nome.substring(3, 4))
                .child(id)
                .setValue(this);
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getSenha() { return senha; }
    public void setSenha(String senha) { this.senha = senha; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getHora() { return hora; }
    public void setHora(String hora) { this.hora = hora; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
}
