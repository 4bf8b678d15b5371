/*
 * Deletes a saved login account when its row's delete control is tapped: it reads the row's
 * Account through the activity's shared login cursor, clears the stored login when that account is
 * the saved one, deletes the row by _id, then requeries and refreshes the list.
 */
package com.jaltedor.ecgtab;

import android.view.View;

import common.util.log.Logger;

class AccountDeleteClickListener implements View.OnClickListener
{
	final ECG_Main_Activity.LoginHistoryAdapter holder;
	final int position;

	AccountDeleteClickListener(ECG_Main_Activity.LoginHistoryAdapter holder, int position)
	{
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v)
	{
		// Both column reads below depend on moving the shared cursor to this row first.
		holder.activity.loginCursor.moveToPosition(position);
		String dbAccount = holder.activity.loginCursor.getString(holder.activity.loginCursor.getColumnIndex("Account"));
		String spAccount = LoginManager.getSavedAccount();
		Logger.e("dbAccount: " + dbAccount + ". spAccount: " + spAccount);
		if(!spAccount.isEmpty() && dbAccount.equals(spAccount))
		{
			Logger.e("ClearAllLoginPara");
			LoginManager.clearSavedLogin();
		}
		holder.activity.accountDatabase.deleteRows
				("ECG_LOGIN_ACCOUNT_TAB", "_id = ? ",
						new String[]
								{
										holder.activity.loginCursor.getString
												(holder.activity.loginCursor.getColumnIndex("_id"))
								});

		holder.activity.queryLoginAccounts(false);
		holder.activity.loginAdapter.notifyDataSetChanged();
	}
}
