// Stand-in for the Weex SDK's engine (not served by any registry; Weex is a renderer, so this is a plain stand-in with no JS engine):
// it keeps the registry of modules and components and lets a module method be called the way a page calls it.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new HashMap<>();
    private static volatile boolean initialized;

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        MODULES.put(name, moduleClass);
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("component type and class are required");
        }
        COMPONENTS.put(type, componentClass);
    }

    static synchronized Class<? extends WXModule> getModuleClass(String name) {
        return MODULES.get(name);
    }

    /**
     * Calls module.method(args) as a page of the instance would: the instance's module of that name
     * (created on first use, with mWXSDKInstance set) runs its @JSMethod method of that name. Missing
     * trailing arguments are passed as null. Returns what the method returns; an exception thrown by
     * the method is thrown again.
     */
    public static Object callModuleMethod(WXSDKInstance instance, String module, String method, Object... args) throws Exception {
        WXModule target = instance.getModule(module);
        if (target == null) {
            throw new WXException("no module registered as " + module);
        }
        return invokeJSMethod(target, method, args);
    }

    /** Calls a @JSMethod method of a component, as a page calls it through the component's ref. */
    public static Object callComponentMethod(WXComponent component, String method, Object... args) throws Exception {
        return invokeJSMethod(component, method, args);
    }

    /**
     * Creates the component registered as type, as a child of the instance's root container (the
     * instance must have rendered), with the given attributes and styles, and creates its host view.
     */
    public static WXComponent createComponent(WXSDKInstance instance, String type, Map<String, Object> attrs,
                                              Map<String, Object> styles) throws Exception {
        Class<? extends WXComponent> componentClass;
        synchronized (WXSDKEngine.class) {
            componentClass = COMPONENTS.get(type);
        }
        if (componentClass == null) {
            throw new WXException("no component registered as " + type);
        }
        BasicComponentData data = new BasicComponentData(instance.nextRef(), type, attrs, styles);
        WXComponent component = componentClass
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, instance.getRootComponent(), data);
        component.createView();
        return component;
    }

    private static Object invokeJSMethod(Object target, String name, Object[] args) throws Exception {
        if (args == null) {
            args = new Object[0];
        }
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JSMethod.class)
                    || m.getParameterTypes().length < args.length) {
                continue;
            }
            Object[] full = new Object[m.getParameterTypes().length];
            System.arraycopy(args, 0, full, 0, args.length);
            try {
                return m.invoke(target, full);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                }
                throw (Error) cause;
            }
        }
        throw new WXException("no @JSMethod " + name + " taking " + args.length + " argument(s) in " + target.getClass().getName());
    }
}
