package com.jalvanix.rastreadordecelular.services;

/**
 * Lê a hora do último envio do celular cercado, como ServiceHoraInicial, e a guarda como hora
 * final, que ServiceDetectaInatividade compara com a inicial.
 */
public class ServiceHoraFinal extends ServiceHoraInicial {

	@Override
	public void salvarHoraInicial(String texto) {
		salvarHoraFinal(texto);
	}
}
