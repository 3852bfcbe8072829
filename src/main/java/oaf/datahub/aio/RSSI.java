package oaf.datahub.aio;

/**
 * Reads the link's signal strength; the value is posted as an EventRSSI.
 */
public interface RSSI {

    void getRSSI();
}
