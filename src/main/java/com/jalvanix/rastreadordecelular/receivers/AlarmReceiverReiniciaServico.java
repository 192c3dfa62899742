package com.jalvanix.rastreadordecelular.receivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A cada alarme, inicia de novo o serviço do receiver: os serviços fazem seu trabalho no
 * onCreate, que só roda quando o serviço é criado.
 */
public class AlarmReceiverReiniciaServico extends BroadcastReceiver {

    private final Class<? extends Service> servico;

    AlarmReceiverReiniciaServico(Class<? extends Service> servico) {
        this.servico = servico;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent itServico = new Intent(context, servico);
        context.stopService(itServico);
        context.startService(itServico);
    }
}
