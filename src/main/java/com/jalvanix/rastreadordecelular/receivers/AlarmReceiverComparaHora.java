package com.jalvanix.rastreadordecelular.receivers;

import com.jalvanix.rastreadordecelular.ServiceDetectaInatividade;

public class AlarmReceiverComparaHora extends AlarmReceiverReiniciaServico {
    public AlarmReceiverComparaHora() {
        super(ServiceDetectaInatividade.class);
    }
}
