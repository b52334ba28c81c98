/*
 * Tracks one request sent to the server: begin starts it and records the current data revision,
 * observe ends the wait once a different revision arrives, and blocked, uncertain and message read
 * that state for the screen. A sentAt of zero means nothing has been sent yet.
 */
package com.ixvitor.nationfaction.client.gui;

/** Acompanha um envio ao servidor ate a revisao dos dados mudar. */
final class ActionFeedback {
    private long sentAt;
    private long revision;
    private boolean waiting;
    private boolean received;

    boolean begin(long now, long currentRevision) {
        // A new send is refused while still waiting, or less than 1500 after the last one in the
        // caller's time unit. With sentAt 1000, begin at 2400 fails and begin at 2500 succeeds.
        if (waiting || (sentAt != 0L && now - sentAt < 1500L)) return false;
        sentAt = now;
        revision = currentRevision;
        waiting = true;
        received = false;
        return true;
    }

    void observe(long currentRevision) {
        if (waiting && currentRevision != revision) {
            waiting = false;
            received = true;
        }
    }

    boolean blocked(long now) {
        return waiting || (sentAt != 0L && now - sentAt < 1500L);
    }

    boolean uncertain(long now) { return waiting && now - sentAt >= 10000L; }

    /**
     * Only a wait that has gone unanswered for 10000 or more can be released by the user.
     */
    void acknowledge(long now) { if (uncertain(now)) waiting = false; }

    String message(long now) {
        if (uncertain(now)) return "Sem confirmacao. Confira o chat; clique aqui para liberar novo envio.";
        if (waiting) return "Enviado. Aguardando dados do servidor...";
        if (received && now - sentAt < 8000L) return "Dados recebidos. Confira o resultado no chat.";
        return "";
    }
}
