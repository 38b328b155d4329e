/*
 * Keeps one Websigner in a static field: run() disposes the previous dialog, builds a new one from
 * Store.input, which returns after the dialog closes or is never shown, and returns it.
 */
package selnenia.core;

import java.security.PrivilegedAction;
import selnenia.Store;

public class WebsignerPrivilegedAction implements PrivilegedAction {

    private static Websigner websigner;
    String input;

    @Override
    public Object run() {
        if( websigner != null ) {
            System.out.println( "websigner is not null.. disposing" );
            websigner.dispose();
        }
        websigner = new Websigner(Store.input);
        return websigner;
    }
    
}
