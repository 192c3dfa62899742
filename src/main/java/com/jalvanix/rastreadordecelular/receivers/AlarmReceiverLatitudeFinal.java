package com.jalvanix.rastreadordecelular.receivers;

import com.jalvanix.rastreadordecelular.services.ServiceLatitudeFinal;

public class AlarmReceiverLatitudeFinal extends AlarmReceiverReiniciaServico {
    public AlarmReceiverLatitudeFinal() {
        super(ServiceLatitudeFinal.class);
    }
}
