package com.jalvanix.rastreadordecelular.receivers;

import com.jalvanix.rastreadordecelular.services.ServiceHoraFinal;

public class AlarmReceiverHoraFinal extends AlarmReceiverReiniciaServico {
    public AlarmReceiverHoraFinal() {
        super(ServiceHoraFinal.class);
    }
}
