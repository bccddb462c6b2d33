package com.custom.android.multikus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.custom.android.multikus.dao.ArchiviBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs of the cash register. Every factory builds the dialog, shows it and returns it. The
 * buttons do not close the dialog by themselves: each listener gets the button and the dialog and
 * decides, so a listener may keep the dialog open (for example on an empty name).
 */
public class CustomDialogs {

    public interface OnClickButtonPopup {
        void onClickBtPopup(View view, Dialog dialog);
    }

    public interface OnClickButtonInputPopup {
        void onClickBtInputPopup(View view, Dialog dialog, EditText input);
    }

    public interface OnSelectItemSelectObj {
        void onSelectItemSelectObj(Dialog dialog, AdapterView<?> parent, View view, int pos, long id, Object item);
    }

    public interface OnTimerEnd {
        void onTimerEnd(int value);
    }

    public static Dialog createDialog1Bt(Context context, int title, int message, int button, OnClickButtonPopup listener) {
        return createDialog1Bt(context, context.getString(title), context.getString(message), context.getString(button), listener);
    }

    public static Dialog createDialog1Bt(Context context, int title, String message, int button, OnClickButtonPopup listener) {
        return createDialog1Bt(context, context.getString(title), message, context.getString(button), listener);
    }

    public static Dialog createDialog1Bt(Context context, String title, String message, String button, OnClickButtonPopup listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, null)
                .create();
        dialog.show();
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE, listener);
        return dialog;
    }

    /**
     * A message with no button, shown while an operation runs; the caller dismisses it.
     */
    public static Dialog createDialog1Bt(Activity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    public static Dialog createDialog2Bt(Context context, int title, int message, int yes, int no,
                                         OnClickButtonPopup yesListener, OnClickButtonPopup noListener) {
        return createDialog2Bt(context, context.getString(title), context.getString(message),
                context.getString(yes), context.getString(no), yesListener, noListener);
    }

    public static Dialog createDialog2Bt(Context context, String title, String message, String yes, String no,
                                         OnClickButtonPopup yesListener, OnClickButtonPopup noListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, null)
                .setNegativeButton(no, null)
                .create();
        dialog.show();
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE, yesListener);
        bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, noListener);
        return dialog;
    }

    /**
     * One-line text input whose field starts with text.
     */
    public static Dialog createDialog2BtInput(Context context, int title, int ok, int cancel, String text,
                                              OnClickButtonInputPopup okListener, OnClickButtonInputPopup cancelListener) {
        return createDialog2BtInput(context, context.getString(title), text, context.getString(ok),
                context.getString(cancel), "", InputType.TYPE_CLASS_TEXT, okListener, cancelListener, null, null);
    }

    /**
     * Input dialog: the field starts with text, shows hint when empty, takes inputType and the
     * filters (null for none). onDismiss, when given, runs however the dialog is closed.
     */
    public static Dialog createDialog2BtInput(Context context, String title, String text, String ok, String cancel,
                                              String hint, int inputType,
                                              OnClickButtonInputPopup okListener, OnClickButtonInputPopup cancelListener,
                                              DialogInterface.OnDismissListener onDismiss, InputFilter[] filters) {
        final EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setSingleLine(true);
        if (filters != null)
            input.setFilters(filters);
        input.setHint(hint);
        input.setText(text);
        input.setSelection(input.getText().length());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(ok, null)
                .setNegativeButton(cancel, null)
                .create();
        if (onDismiss != null)
            dialog.setOnDismissListener(onDismiss);
        dialog.show();
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE, withInput(input, okListener));
        bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, withInput(input, cancelListener));
        input.requestFocus();
        return dialog;
    }

    /**
     * List of items, shown by their searchable text, with the item at selected checked. A tap on
     * an item calls selectListener with that item. Each button shows only when its text is given.
     */
    public static Dialog createDialogListView2Btn(Context context, String title, List<? extends ArchiviBase> items,
                                                  int selected, final OnSelectItemSelectObj selectListener,
                                                  String firstButton, OnClickButtonPopup firstListener,
                                                  String secondButton, OnClickButtonPopup secondListener,
                                                  boolean cancelable) {
        final List<? extends ArchiviBase> list = items;
        List<String> labels = new ArrayList<>();
        for (ArchiviBase item : list)
            labels.add(item.getSearchable());
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        if (selected >= 0 && selected < labels.size()) {
            listView.setItemChecked(selected, true);
            listView.setSelection(selected);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(listView)
                .setCancelable(cancelable);
        if (firstButton != null)
            builder.setPositiveButton(firstButton, null);
        if (secondButton != null)
            builder.setNegativeButton(secondButton, null);
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (selectListener != null)
                    selectListener.onSelectItemSelectObj(dialog, parent, view, pos, id, list.get(pos));
            }
        });
        dialog.show();
        if (firstButton != null)
            bindButton(dialog, DialogInterface.BUTTON_POSITIVE, firstListener);
        if (secondButton != null)
            bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, secondListener);
        return dialog;
    }

    /**
     * Indeterminate wait dialog; the caller dismisses it.
     */
    public static Dialog createProgressBar(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Replaces the button's own click (which would close the dialog) with the listener. With no
     * listener the button just closes the dialog.
     */
    private static void bindButton(final AlertDialog dialog, int which, final OnClickButtonPopup listener) {
        Button button = dialog.getButton(which);
        if (button == null)
            return;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClickBtPopup(v, dialog);
                else
                    dialog.dismiss();
            }
        });
    }

    /** The input listener as a button listener that hands it the field too; null stays null (the button closes). */
    private static OnClickButtonPopup withInput(final EditText input, final OnClickButtonInputPopup listener) {
        return listener == null ? null : (view, dialog) -> listener.onClickBtInputPopup(view, dialog, input);
    }
}
