/*
 * Dialog fragment base that carries an int tag and a completion listener for callers. show() adds
 * the dialog through a transaction committed with state loss allowed and makes it non-cancelable,
 * and no instance state is saved.
 */
package com.evbefen.xiaomi.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogBase extends DialogFragment
{
	public interface DialogListener
	{
		void OnDialogFinish(DialogBase dialog, Object obj);
	}

	private int intTag;

	public DialogListener dialogListener;

	public int getIntTag()
	{
		return intTag;
	}

	public void setIntTag(int intTag)
	{
		this.intTag = intTag;
	}

	public DialogListener getDialogListener()
	{
		return dialogListener;
	}

	public void setDialogListener(DialogListener dialogListener)
	{
		this.dialogListener = dialogListener;
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Allowing state loss lets show() run after the host has saved its state without throwing.
		ft.commitAllowingStateLoss();
		// Dialogs from this base can't be dismissed by back or an outside touch unless a subclass
		// changes this.
		setCancelable(false);
	}
	

	/**
	 * Leaves out super, so no dialog state is written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// 不保存对话框状态
	}

}
