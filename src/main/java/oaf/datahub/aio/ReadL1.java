/*
 * Subscribes to L0ReadDone on the bus background thread but does nothing with it.
 */
package oaf.datahub.aio;

import org.scf4a.EventRead;

public class ReadL1 {

    public void onEventBackgroundThread(EventRead.L0ReadDone done){

    }
}
