package billing;

import game.CMIDlet;

import javax.microedition.lcdui.Display;

/**
 * STAND-IN for the phone platform's billing service, which cannot be had here. It answers every
 * purchase as unpaid; only a test's own call to setPaid may make it answer paid.
 */
public class BillingService {
    private boolean paid = false;

    /** For tests only: decides what the next purchases answer. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Returns whether the purchase of the given price went through. */
    public boolean purchase(CMIDlet midlet, Display display, int price, String title, int id) {
        return paid;
    }

    /** Ends the MIDlet. */
    public void quit(CMIDlet midlet) {
        midlet.destroyApp(true);
    }
}
