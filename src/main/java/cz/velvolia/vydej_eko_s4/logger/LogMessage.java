/*
 * One protocol log entry queued by LoggerThread: the text, a one-letter tag and the time the
 * entry was made, taken from MainActivity.getCasSKorekci() in the constructor, so an entry keeps
 * the time it was logged, not the time it is written.
 */
package cz.velvolia.vydej_eko_s4.logger;

import cz.velvolia.vydej_eko_s4.activity.MainActivity;

public class LogMessage {
    private final String info;
    private final char tag;
    private final long time;

    public LogMessage(String info, char tag) {
        this.info = info;
        this.tag = tag;
        this.time = MainActivity.getCasSKorekci();
    }

    public String getInfo() {
        return info;
    }

    public char getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }
}
