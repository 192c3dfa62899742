package com.jalvanix.rastreadordecelular.receivers;

import com.jalvanix.rastreadordecelular.services.ServiceLatitudeInicial;

public class AlarmReceiverLatitudeInicial extends AlarmReceiverReiniciaServico {
    public AlarmReceiverLatitudeInicial() {
        super(ServiceLatitudeInicial.class);
    }
}
