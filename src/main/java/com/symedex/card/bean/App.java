/*
 * Holds one card application. AID and priority come from setters. select() reads the label and the
 * PDOL from the FCI in the SELECT answer. pdol starts as an empty DOL, so getPdol() returns an
 * object even before select() or when the card sends no PDOL.
 */
package com.symedex.card.bean;

import com.symedex.framework.swiper.nfc.BelTLV;

import java.util.List;

/**
 * A card application: AID, label, priority and, once selected, its PDOL.
 */
public class App {
    private String aid;
    private String label;
    private int priority;
    /**
     * The empty DOL stands until a 9F38 object is found.
     */
    private DOL pdol = new DOL(new byte[0]);

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DOL getPdol() {
        return pdol;
    }

    /** Takes the FCI of the application's SELECT answer: label and PDOL (9F38) in its A5. */
    public void select(BelTLV fci) {
        // A null FCI, or a primitive one with no children, leaves the label and PDOL unchanged.
        if (fci == null || !(fci.getValues() instanceof List)) return;
        for (BelTLV item : (List<BelTLV>) fci.getValues()) {
            // Only the A5 templates inside the FCI are searched; other children are skipped.
            if ("A5".equals(item.getFlag()) && item.getValues() instanceof List) {
                for (BelTLV data : (List<BelTLV>) item.getValues()) {
                    if ("9F38".equals(data.getFlag())) {
                        pdol = new DOL((byte[]) data.getValues());
                    } else if ("50".equals(data.getFlag())) {
                        // Decodes the label bytes with the platform default charset.
                        label = new String((byte[]) data.getValues());
                    }
                }
            }
        }
    }
}
