/*
 * Keeps a registry of ViewHook objects by view class name and property name, installs method hooks
 * on property setters, and turns a view's hooked properties into a JSON array. register stores a
 * hook, and registerAndHook also looks up the accessor's setter and, when a HookListener was set
 * through setListener, attaches a PropertyHookCallback to it. Lookups start at a view's runtime
 * class and walk up its superclasses, so a hook registered for a base class also applies to
 * subclasses. setListener has to come before hooks are installed, since installHook only logs when
 * no listener is present.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyReader
{
    /**
     * Outer key is the name from Class.getName, inner key the property name; registering the same
     * pair again replaces the earlier hook.
     */
    private final Map<String, Map<String, ViewHook<?, ?, ?>>> hooksByClass = new HashMap<>();

    private HookListener listener;

    public static final String TAG = PropertyReader.class.getSimpleName();

    private static final String[] strings;

    /**
     * Logs an info message when the converter's target type is Drawable or DrawableSpec (or a
     * subtype) but ViewUtils does not report the property as an image property; registration goes
     * ahead either way.
     */
    private static void warnIfUnsupported(ViewHook<?, ?, ?> hook)
    {
        final Class<?> clazz = hook.getConverter().targetType();

        boolean isImageType =
            Drawable.class.isAssignableFrom(clazz) ||
            DrawableSpec.class.isAssignableFrom(clazz);

        if (isImageType && !ViewUtils.isImageProperty(hook.getPropertyName()))
        {
            Log2.info(TAG, strings[5] + hook.getPropertyName() + strings[4]);
        }
    }

    /**
     * Creates the inner map on the first hook for a class; when Log2.enabled it also increments
     * the global Flags.state, which the other methods here read to pick their paths. Returns the
     * same hook it was given.
     */
    public ViewHook register(ViewHook<?, ?, ?> hook)
    {
        int state = Flags.state;
        String containerClassName = hook.getAccessor().getViewClass().getName();

        warnIfUnsupported(hook);

        if (!hooksByClass.containsKey(containerClassName))
        {
            hooksByClass.put(containerClassName, new HashMap<String, ViewHook<?, ?, ?>>());
        }

        hooksByClass.get(containerClassName).put(hook.getPropertyName(), hook);

        if (Log2.enabled)
        {
            state++;
            Flags.state = state;
        }
        return hook;
    }

    /**
     * With a listener, the callback is attached to the method and the method is recorded on the
     * hook, and the info log is then written only when Flags.state is nonzero; without a listener
     * nothing is installed and only the log is written.
     */
    private void installHook(ViewHook<?, ?, ?> hook, Method method)
    {
        if (listener != null)
        {
            MethodHook.addHook(method, new PropertyHookCallback(listener, hook, method));
            hook.addHookMethod(method);

            if (Flags.state == 0)
            {
                return;
            }
        }

        Log2.info(TAG, strings[0]);
    }

    /**
     * Registration comes before the setter lookup, so the hook stays visible to findHook and
     * buildProperties even when getSetter throws NoSuchMethodException, which is logged and not
     * rethrown.
     */
    public <S, T, V> ViewHook<S, T, V> registerAndHook(ViewHook<S, T, V> hook)
    {
        register(hook);

        try
        {
            Method method = hook.getAccessor().getSetter();

            installHook(hook, method);
        }
        catch (NoSuchMethodException e)
        {
            Log2.error(TAG, strings[6] + hook.getPropertyName(), e);
        }

        return hook;
    }

    public void addHook(ViewHook<?, ?, ?> hook, Method method)
    {
        installHook(hook, method);
    }

    /**
     * viewObject must be non-null, since its runtime class is read.
     */
    public ViewHook<?, ?, ?> findHook(Object viewObject, String propertyName)
    {
        return findHookInClass(viewObject.getClass(), propertyName);
    }

    // Walks up the class hierarchy until a hook for the property is found
    private ViewHook<?, ?, ?> findHookInClass(Class<?> clazz, String propertyName)
    {
        // Reaching null means the walk passed Object without a match, so callers get null for no
        // hook; a subclass hook shadows a superclass hook with the same property name.
        if (clazz == null)
        {
            return null;
        }

        Map<String, ViewHook<?, ?, ?>> classHooks = hooksByClass.get(clazz.getName());

        if (classHooks != null && classHooks.containsKey(propertyName))
        {
            return classHooks.get(propertyName);
        }
        else
        {
            return findHookInClass(clazz.getSuperclass(), propertyName);
        }
    }

    /**
     * Starts from the view's runtime class and moves to each superclass, appending hook.toJson
     * output for each hook registered under that class name, so a property registered at several
     * levels can appear more than once.
     */
    public JSONArray buildProperties(View view)
    {
        int state = Flags.state;
        JSONArray propertiesJson;
        propertiesJson = new JSONArray();

        Class<?> clazz = view.getClass();

        while (clazz != null)
        {
            Map<String, ViewHook<?, ?, ?>> classHooks = hooksByClass.get(clazz.getName());
            if (classHooks != null || state != 0)
            {
                for (ViewHook<?, ?, ?> hook : classHooks.values())
                {
                    try
                    {
                        JSONObject propObject = hook.toJson(view);

                        // A null result is logged; with Flags.state at zero it is skipped,
                        // otherwise null is appended.
                        if (propObject == null)
                        {
                            Log2.debug(TAG, String.format(strings[3], hook.getPropertyName(), view));

                            if (state == 0)
                            {
                                continue;
                            }
                        }

                        propertiesJson.put(propObject);
                    }
                    catch (JSONException e)
                    {
                        // A JSON failure for one hook is logged and the remaining hooks are still
                        // processed.
                        Log2.error(TAG, String.format(strings[1], hook.getPropertyName(), view), e);
                    }
                    catch (ImageException e)
                    {
                        // ImageUnavailableException is skipped without a log unless verbose is on
                        // or Flags.state is nonzero; other ImageException types are always logged
                        // as warnings.
                        if (e instanceof ImageUnavailableException && !FeatureFlags.verbose && state == 0)
                        {
                            continue;
                        }
                        Log2.warn(TAG, String.format(strings[2], hook.getPropertyName(), view), e);
                    }

                    // With nonzero Flags.state at most one hook of one class is processed before
                    // both loops stop.
                    if (state != 0)
                    {
                        break;
                    }
                }
            }

            clazz = clazz.getSuperclass();

            if (state != 0)
            {
                break;
            }
        }

        return propertiesJson;
    }

    public void setListener(HookListener listener)
    {
        this.listener = listener;
    }

    /**
     * Same cycling XOR as the other decoders here, with its own five keys; the result is interned.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static
    {
        // Filled once at class load; each index matches one of the log calls above.
        String[] messages = new String[7];

        messages[0] = decode("");
        messages[1] = decode("");
        messages[2] = decode("");
        messages[3] = decode("");
        messages[4] = decode("");
        messages[5] = decode("");
        messages[6] = decode("");

        strings = messages;
    }
}
