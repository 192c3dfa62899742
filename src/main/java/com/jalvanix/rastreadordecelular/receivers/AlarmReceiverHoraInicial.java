package com.jalvanix.rastreadordecelular.receivers;

import com.jalvanix.rastreadordecelular.services.ServiceHoraInicial;

public class AlarmReceiverHoraInicial extends AlarmReceiverReiniciaServico {
    public AlarmReceiverHoraInicial() {
        super(ServiceHoraInicial.class);
    }
}
