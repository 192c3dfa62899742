package com.jalvanix.rastreadordecelular.receivers;

import com.jalvanix.rastreadordecelular.ServiceDetectaDeslocamento;

public class AlarmReceiverComparaDistancia extends AlarmReceiverReiniciaServico {
    public AlarmReceiverComparaDistancia() {
        super(ServiceDetectaDeslocamento.class);
    }
}
