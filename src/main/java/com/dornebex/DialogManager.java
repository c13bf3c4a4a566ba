/*
 * Opens a dialog from its class alone by reflection: it looks for a public one-argument
 * constructor that accepts the given context, builds the dialog with it, shows it and returns it,
 * so callers need no constructor per dialog type.
 */
package com.dornebex;

import android.app.Dialog;
import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Opens the SDK's dialogs by class.
 */
public class DialogManager {

    /**
     * Created eagerly when the class loads; the manager keeps no state, so a single shared
     * instance is enough.
     */
    private static final DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        return instance;
    }

    /** Builds the dialog through its constructor that takes this context alone, and shows it. */
    public Dialog startDialogView(Context context, Class<? extends Dialog> dialogClass) {
        for (Constructor<?> constructor : dialogClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            // isInstance makes a constructor declared for Context, or for any supertype of the
            // actual context, match; an Activity fits both Activity and Context parameters. The
            // first match in getConstructors order is used.
            if (types.length == 1 && types[0].isInstance(context)) {
                try {
                    Dialog dialog = (Dialog) constructor.newInstance(context);
                    dialog.show();
                    return dialog;
                } catch (ReflectiveOperationException e) {
                    // An exception thrown inside the dialog's constructor arrives as
                    // InvocationTargetException, which is a ReflectiveOperationException, so it
                    // surfaces here with the cause attached.
                    throw new IllegalStateException("cannot open " + dialogClass.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException(dialogClass.getName() + " takes no " + context.getClass().getName());
    }
}
