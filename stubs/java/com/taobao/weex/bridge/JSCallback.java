// Stand-in for the Weex SDK's page callback (not served by any registry): the caller of a module method hands one in and sees what the module answers.
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Answers the page once. */
    void invoke(Object data);

    /** Answers the page and stays usable for further answers. */
    void invokeAndKeepAlive(Object data);
}
