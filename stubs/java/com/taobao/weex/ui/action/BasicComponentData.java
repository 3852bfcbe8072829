// Stand-in for the Weex SDK's component description (not served by any registry): ref, type, attributes and styles of one page element.
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {

    private final String ref;
    private final String type;
    private final Map<String, Object> attrs;
    private final Map<String, Object> styles;

    public BasicComponentData(String ref, String type, Map<String, Object> attrs, Map<String, Object> styles) {
        this.ref = ref;
        this.type = type;
        this.attrs = attrs == null ? new HashMap<String, Object>() : attrs;
        this.styles = styles == null ? new HashMap<String, Object>() : styles;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public Map<String, Object> getStyles() {
        return styles;
    }
}
