/*
 * Keeps the app's sign-in state in a SQLite file across six tables: account names, per-account
 * tokens and key/value extras, tokens keyed by name alone, global key/value entries, and a short
 * history of names used. Every entry point builds its own DatabaseHelper, opens the database, runs
 * one query or one transaction, and then closes the cursor, database and helper in finally, so
 * calls share nothing but the file. Names and most values pass through encryptContent with the
 * package name before they are stored or matched, and reads pass them back through decryptContent.
 * Writers that change rows commit only on their success path.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lsf.lenovoid.utility.LenovoIDDes;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the nested DatabaseHelper defines the schema that every method's SQL
 * relies on.
 */
public class DBDataStorage {

	private static final String TAG = "DBDataStorage";

	/**
	 * Raising this number makes onUpgrade drop and recreate every table, which erases all stored
	 * accounts, tokens, extras, meta entries and history.
	 */
	private static final int DATABASE_VERSION = 113;

	/**
	 * In this class the CONF_ names serve as meta key prefixes: Userid and Location are joined to
	 * an encoded account name with '#', as in "Userid#" followed by the encoded name.
	 */
	public static final String CONF_USSUSERID = "Userid";
	public static final String CONF_USSISLOGON = "IsLogon";
	public static final String CONF_USSSIGNINTYPE = "Signintype";
	public static final String CONF_USSUSERNAME = "UserName";
	public static final String CONF_USSLOGINTIME = "LoginTime";
	public static final String CONF_USSISSETPASSWORD = "IsSetPassword";

	public static final String CONF_LOCATION = "Location";

	public static final String CONF_ONKEY = "onkey";

	public static final String CONF_USSTGTDATA = "TgtData";
	public static final String CONF_USSTGTDATATTL = "TgtDatattl";
	public static final String CONF_USSTGTDATATIME = "TgtDatatime";

	public static final String SID_LUSS = "LenovoUser";
	public static final String SID_DATA = "DataCache";
	public static final String SID_VERIFICATIONSTATUS = "verificationstatus";

	/**
	 * These three are column names in both token tables, and they are also the values callers pass
	 * as authTokenType to pick which column to read.
	 */
	public static final String AUTHTOKENS_AUTHTOKEN = "authtoken";
	public static final String AUTHTOKENS_AUTHTOKEN_TTL = "authtokenTtl";
	public static final String AUTHTOKENS_AUTHTOKEN_TIME = "authtokenTime";

	/**
	 * Binds in order: token type, encoded account name, account type; the subquery resolves the
	 * account's _id, so callers need not look it up first.
	 */
	private static final String SELECTION_AUTHTOKENS_BY_ACCOUNT = "type = ? and "
			+ "accounts_id=(select _id FROM accounts WHERE name=?"
			+ " AND type=?)";

	private static final String SELECTION_AUTHTOKENS_BY_ACCOUNT2 = "accounts_id=(select _id FROM accounts WHERE name=?"
			+ " AND type=?)";

	/**
	 * Binds in order: plain key, encoded account name, account type.
	 */
	private static final String SELECTION_USERDATA_BY_ACCOUNT = "key = ?"
			+ " and accounts_id=(select _id FROM accounts WHERE name=?"
			+ " AND type=?)";

	/**
	 * The SSO table stores the encoded account name itself rather than an accounts _id, so this
	 * selection needs no subquery.
	 */
	private static final String SELECTION_SSOAUTHTOKENS_BY_ACCOUNT = "type = ? and accounts_name = ?";

	private static final String TABLE_ACCOUNTS = "accounts";

	private static final String TABLE_AUTHTOKENS = "authtokens";

	private static final String TABLE_AUTHTOKENS_SSO = "authtokens_sso";

	private static final String TABLE_EXTRAS = "extras";

	private static final String TABLE_META = "meta";

	private static final String TABLE_HISTORY = "history";

	/**
	 * Oldest history rows come first in this order, which addHistory relies on when it prunes from
	 * the front.
	 */
	private static final String HISTORY_SORTORDER = DBDataStorage.ADD_TIME + " asc";

	private static final String DATABASE_NAME = "accounts.db";

	private static final String AUTHTOKENS_ACCOUNTS_ID = "accounts_id";

	private static final String AUTHTOKENS_ACCOUNTS_NAME = "accounts_name";

	private static final String AUTHTOKENS_TYPE = "type";

	private static final String AUTHTOKENS_ID = "_id";

	private static final String ACCOUNTS_ID = "_id";

	private static final String ACCOUNTS_NAME = "name";

	private static final String ACCOUNTS_TYPE = "type";

	private static final String EXTRAS_ID = "_id";

	private static final String EXTRAS_ACCOUNTS_ID = "accounts_id";

	private static final String EXTRAS_KEY = "key";

	private static final String EXTRAS_VALUE = "value";

	private static final String META_KEY = "key";

	private static final String META_VALUE = "value";

	private static final String ACCOUNT_NAME = "name";

	private static final String ADD_TIME = "time";

	/**
	 * Projection for getUserData; the value sits at index 1, after key.
	 */
	private static final String[] COLUMNS_EXTRAS_KEY_AND_VALUE = { EXTRAS_KEY,
			EXTRAS_VALUE };

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private DBDataStorage() {

	}

	/**
	 * Returns the decoded names in the history table in whatever order SQLite yields, since no
	 * sort order is passed; the list is empty, never null, when the table is empty or opening
	 * fails.
	 */
	static List<String> getHistories(Context context) {

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		List<String> list = new ArrayList<String>();

		try {

			mOpenHelper = new DatabaseHelper(context);

			// On first use SQLiteOpenHelper creates or upgrades the file here, so any read can
			// trigger onCreate or onUpgrade.
			db = mOpenHelper.getReadableDatabase();

			// A null projection returns the columns in table order (time, name), so index 1 below
			// is the name.
			Cursor cursor = db.query(TABLE_HISTORY, null, null, null,
					null, null, null);

			if (null != cursor) {

				try {

					// If decoding one row throws, the inner catch ends the loop without a trace
					// and the names decoded so far are still returned.
					while (cursor.moveToNext()) {

						list.add(LenovoIDDes.decryptContent(
								cursor.getString(1), context.getPackageName()));
					}

				} catch (Exception e) {

				} finally {

					if (cursor != null) {
						cursor.close();
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			// Database and helper are closed in separate try blocks, so a failure closing one does
			// not skip the other.
			if (db != null) {
				try {
					db.close();

				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {

				try {
					mOpenHelper.close();

				} catch (Exception e) {

				}
			}
		}

		return list;
	}

	/**
	 * Records accountName as the newest history entry: an existing row with the same encoded name
	 * gets its time set to now, otherwise the oldest rows are pruned and a new row is inserted.
	 */
	static void addHistory(Context context, String accountName) {

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		try {

			// Rows hold the encoded name, so the comparison below is on encoded text and matches
			// only when encryptContent gives the same output for the same name.
			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);

			db = mOpenHelper.getWritableDatabase();

			Cursor cursor = db.query(TABLE_HISTORY, null, null, null,
					null, null, HISTORY_SORTORDER);

			boolean bfflag = false;

			if (cursor != null) {

				try {

					// count tracks the rows left after deletions. Example: 12 rows and a new name,
					// so the first two rows are deleted (12 to 11 to 10), later rows are kept, and
					// the insert leaves 11.
					int count = cursor.getCount();

					// Oldest entries come first; drop them while more than 10 remain
					while (cursor.moveToNext()) {

						String name = cursor.getString(1);

						// Finding the name ends both the scan and any further pruning, so rows
						// newer than the match are never removed in this call.
						if (encryptedText.equals(name)) {

							bfflag = true;

							break;
						}

						if (count > 10) {

							db.delete(TABLE_HISTORY, ACCOUNT_NAME + "=?",
									new String[] { name });

							count--;

						}
					}

				} catch (Exception e) {

				} finally {
					cursor.close();
				}
			}

			ContentValues values = new ContentValues();

			values.put(ACCOUNT_NAME, encryptedText);

			// time is the INTEGER PRIMARY KEY, so the millisecond timestamp also identifies the
			// row.
			values.put(ADD_TIME, System.currentTimeMillis());

			// Updating an existing entry gives it a new time, moving it to the end of the
			// ascending order so it is pruned last.
			if (bfflag) {

				db.update(TABLE_HISTORY, values, ACCOUNT_NAME + "=?",
						new String[] { encryptedText });

			} else {

				db.insert(TABLE_HISTORY, null, values);
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (db != null) {

				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {

				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the decoded names of all accounts rows in _id order, which is insertion order under
	 * AUTOINCREMENT; returns null rather than an empty array when there are no rows or the query
	 * fails before the array is built.
	 */
	public static String[] getAccounts(Context context) {

		String[] accounts = null;

		SQLiteDatabase db = null;

		Cursor cursor = null;

		DatabaseHelper mOpenHelper = null;

		try {
			mOpenHelper = new DatabaseHelper(context);

			db = mOpenHelper.getReadableDatabase();

			cursor = db.query(TABLE_ACCOUNTS,
					new String[] { ACCOUNTS_NAME }, null, null, null, null,
					ACCOUNTS_ID);

			int count = 0;

			if (cursor != null) {

				count = cursor.getCount();
			}

			LogUtil.d(TAG, "getAccounts : count == " + count);

			// Returning here still runs the finally block, so the cursor, database and helper are
			// closed.
			if (count == 0) {

				return null;
			}

			accounts = new String[cursor.getCount()];

			int i = 0;

			// The count check above guarantees at least one row, so moveToFirst lands on a row
			// before the do-while reads it.
			cursor.moveToFirst();

			do {

				accounts[i] = LenovoIDDes.decryptContent(cursor.getString(cursor
						.getColumnIndex(ACCOUNTS_NAME)),
						context.getPackageName());

				i++;

			} while (cursor.moveToNext());

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (cursor != null) {

				try {

					cursor.close();

				} catch (Exception e) {
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {

				try {

					mOpenHelper.close();

				} catch (Exception e) {
				}
			}
		}

		return accounts;
	}

	/**
	 * Inserts the encoded name with the app's account type and returns true only when a new row
	 * was committed; returns false for a null name, an existing name/type pair, a failed insert or
	 * any exception.
	 */
	static boolean addAccount(Context context, String accountName) {

		if (accountName != null) {

			SQLiteDatabase db = null;

			DatabaseHelper mOpenHelper = null;

			boolean bln = false;

			try {

				String encryptedText = LenovoIDDes.encryptContent(accountName,
						context.getPackageName());

				// Create a helper object to open the database.
				mOpenHelper = new DatabaseHelper(context);

				// Open a database.
				db = mOpenHelper.getWritableDatabase();

				// Create a transaction.
				db.beginTransaction();

				// Check if the account already exist in the database.
				long numMatches = DatabaseUtils.longForQuery(
						db,

						"select count(*) from " + TABLE_ACCOUNTS

								+ " WHERE " +

								ACCOUNTS_NAME + "=?" + " AND "

								+ ACCOUNTS_TYPE + "=?",

						new String[] { encryptedText,
								Utility.getAccountType(context) });

				// This count check keeps the insert from reaching the UNIQUE(name, type)
				// constraint; returning here ends the transaction uncommitted, with nothing
				// written yet.
				if (numMatches > 0) {

					LogUtil.w(

							TAG,

							"insertAccountIntoDatabase: , skipping since the account already exists");

					return bln;

				}

				ContentValues values = new ContentValues();

				values.put(ACCOUNTS_NAME, encryptedText);

				values.put(ACCOUNTS_TYPE, Utility.getAccountType(context));

				// insert reports failure as -1 rather than throwing, which is why the id is
				// checked.
				long accountId = db.insert(TABLE_ACCOUNTS, ACCOUNTS_NAME,
						values);

				if (accountId < 0) {

					LogUtil.w(

							TAG,

							"insertAccountIntoDatabase: "

									+ ", skipping the DB insert failed");

					return bln;
				}

				// Only this call lets endTransaction in finally commit; every earlier return rolls
				// the transaction back.
				db.setTransactionSuccessful();

				bln = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {

				if (db != null) {

					try {

						// Ends the transaction before the database is closed; it commits only if
						// setTransactionSuccessful ran.
						db.endTransaction();

					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				if (db != null) {

					try {

						db.close();

					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				if (mOpenHelper != null) {

					try {

						mOpenHelper.close();

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}

			return bln;
		}

		return false;
	}

	/**
	 * Deletes every accounts row whose name matches the encoded name, whatever its type. The
	 * accountsDelete trigger then removes the matching authtokens and extras rows; SSO tokens,
	 * meta entries and history are left unchanged.
	 */
	static void removeAccount(Context context, String accountName) {

		SQLiteDatabase db = null;

		LogUtil.d(TAG, "removeAccount");

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			// 从accounts表中删除
			db.delete(TABLE_ACCOUNTS, ACCOUNTS_NAME + "=?",
					new String[] { encryptedText });

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Deletes every token type stored in authtokens for the account, leaving the account row, its
	 * extras and the SSO table untouched.
	 */
	static void removeAuthTokenByAccount(Context context, String accountName) {

		SQLiteDatabase db = null;

		LogUtil.d(TAG, "removeAuthTokenByAccount");

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			// When the account is missing, the return ends the transaction uncommitted with no
			// rows changed.
			long accountId = getAccountIdLocked(db, encryptedText, context);

			if (accountId < 0) {
				return;
			}

			// The subquery repeats the name/type lookup just done, so it resolves to the same
			// account id.
			db.delete(TABLE_AUTHTOKENS, AUTHTOKENS_ACCOUNTS_ID + "=(select "
					+ AUTHTOKENS_ID + " FROM " + TABLE_ACCOUNTS + " WHERE "
					+ ACCOUNTS_NAME + "=?" + " AND " + ACCOUNTS_TYPE + "=?)",
					new String[] { encryptedText,
							Utility.getAccountType(context) });

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Stores one token with its ttl and time for an existing account and type, replacing any older
	 * row of that type; returns true only after the insert succeeded and the transaction was
	 * marked successful.
	 */
	static boolean setAuthToken(Context context, String accountName,
			String type, String authToken, String ttl, String time) {

		LogUtil.d(TAG, "setAuthToken");

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		boolean bln = false;

		try {

			if (accountName == null) {
				return bln;
			}

			// The name and the three token fields are encoded, while type is stored as given so it
			// can be matched directly.
			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			String encryptedText2 = LenovoIDDes.encryptContent(authToken,
					context.getPackageName());

			String encryptedText3 = LenovoIDDes.encryptContent(ttl,
					context.getPackageName());

			String encryptedText4 = LenovoIDDes.encryptContent(time,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			long accountId = getAccountIdLocked(db, encryptedText, context);

			// Tokens need an accounts row; without one nothing is written and false is returned.
			if (accountId < 0) {
				return bln;
			}

			// Deleting first keeps UNIQUE(accounts_id, type) from rejecting the insert; accountId
			// is a long read from the database and is concatenated into the clause.
			db.delete(TABLE_AUTHTOKENS, AUTHTOKENS_ACCOUNTS_ID + "="
					+ accountId + " AND " + AUTHTOKENS_TYPE + "=?",
					new String[] { type });

			ContentValues values = new ContentValues();

			values.put(AUTHTOKENS_ACCOUNTS_ID, accountId);

			values.put(AUTHTOKENS_TYPE, type);

			values.put(AUTHTOKENS_AUTHTOKEN, encryptedText2);

			values.put(AUTHTOKENS_AUTHTOKEN_TTL, encryptedText3);

			values.put(AUTHTOKENS_AUTHTOKEN_TIME, encryptedText4);

			long authTokenId = db.insert(TABLE_AUTHTOKENS, AUTHTOKENS_AUTHTOKEN,
					values);

			// A failed insert returns before setTransactionSuccessful, so the delete above is
			// rolled back and the old token stays.
			if (authTokenId < 0) {

				return bln;
			}

			db.setTransactionSuccessful();

			bln = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return bln;
	}

	/**
	 * Removes rows whose stored token equals the encoded authToken, from the SSO table when
	 * isSsoToken is true and from the account-linked table otherwise.
	 */
	static void deleteAuthToken(Context context, String authToken,
			boolean isSsoToken) {

		LogUtil.d(TAG, "deleteAuthToken()");

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(authToken,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();

			db.beginTransaction();

			String condition = null;

			String[] filter = null;

			// When encryptContent returns null, condition stays null, and delete with a null where
			// clause removes every row of the chosen table.
			if (encryptedText != null) {

				condition = AUTHTOKENS_AUTHTOKEN + "= ?";

				filter = new String[] { encryptedText };
			}

			if (isSsoToken == true) {

				db.delete(TABLE_AUTHTOKENS_SSO, condition, filter);

			} else {

				db.delete(TABLE_AUTHTOKENS, condition, filter);
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Inserts or updates one extras entry for an existing account, with key stored plain and value
	 * encoded; nothing is written when accountName is null or the account row is missing.
	 */
	static void setUserData(Context context, String key, String userData,
			String accountName) {

		SQLiteDatabase db = null;

		if (accountName != null) {

			DatabaseHelper mOpenHelper = null;

			try {

				String encryptedText = LenovoIDDes.encryptContent(accountName,
						context.getPackageName());

				String encryptedText2 = LenovoIDDes.encryptContent(userData,
						context.getPackageName());

				mOpenHelper = new DatabaseHelper(context);
				db = mOpenHelper.getWritableDatabase();
				db.beginTransaction();

				long accountId = getAccountIdLocked(db, encryptedText, context);

				if (accountId < 0) {

					return;
				}

				// -1 means no row exists for this account and key, so a new one is inserted;
				// otherwise the row is updated in place, which keeps within UNIQUE(accounts_id,
				// key).
				long extrasId = getExtrasIdLocked(db, accountId, key);

				if (extrasId < 0) {
					extrasId = insertExtraLocked(db, accountId, key,
							encryptedText2);

					// A failed insert returns without committing.
					if (extrasId < 0) {

						return;
					}

				} else {

					ContentValues values = new ContentValues();

					values.put(EXTRAS_VALUE, encryptedText2);

					db.update(TABLE_EXTRAS, values, EXTRAS_ID + "=" + extrasId,
							null);
				}

				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {
				if (db != null) {
					try {
						db.endTransaction();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (db != null) {
					try {
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (mOpenHelper != null) {
					try {
						mOpenHelper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		} else {

			LogUtil.w(TAG, "setUserData : accountName is null!");
		}
	}

	/**
	 * Reads the extras value stored under key for the account and decodes it; returns null for a
	 * null name, no match, or any exception.
	 */
	static String getUserData(Context context, String key, String accountName) {

		String result = null;

		Cursor cursor = null;

		if (accountName == null) {

			LogUtil.w(TAG, "getUserData : accountName is null!");

			return result;
		}

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getReadableDatabase();

			cursor = db.query(TABLE_EXTRAS, COLUMNS_EXTRAS_KEY_AND_VALUE,
					SELECTION_USERDATA_BY_ACCOUNT,
					new String[] { key, encryptedText,
							Utility.getAccountType(context) }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {

				// Index 1 is value in the key/value projection.
				result = cursor.getString(1);

				result = LenovoIDDes.decryptContent(result,
						context.getPackageName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	/**
	 * Reads one column of the account's token row of the given type. authTokenType names that
	 * column and goes straight into the projection, so it must be one of the AUTHTOKENS_ column
	 * names. The value is decoded before return; null when no row matches or on error.
	 */
	static String getAuthTokenByColumName(Context context, String accountName,
			String type, String authTokenType) {

		SQLiteDatabase db = null;

		String authToken = null;

		Cursor cursor = null;

		LogUtil.d(TAG, "getAuthTokenByColumName");

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);

			db = mOpenHelper.getReadableDatabase();

			cursor = db.query(TABLE_AUTHTOKENS, new String[] { authTokenType },
					SELECTION_AUTHTOKENS_BY_ACCOUNT, new String[] { type,
							encryptedText, Utility.getAccountType(context) },
					null, null, null);

			if (cursor != null && cursor.moveToNext()) {

				authToken = cursor.getString(0);

				authToken = LenovoIDDes.decryptContent(authToken,
						context.getPackageName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}

		return authToken;
	}

	/**
	 * Looks up the meta entry keyed "Userid#" plus the encoded name and returns its decoded value,
	 * or null. Exceptions here are swallowed without printing.
	 */
	static String getUserId(Context context, String accountName) {

		SQLiteDatabase db = null;

		String value = null;

		Cursor cursor = null;

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);

			db = mOpenHelper.getReadableDatabase();

			cursor = db.query(TABLE_META, new String[] { META_VALUE },

			META_KEY + " = ?", new String[] { CONF_USSUSERID + "#"
					+ encryptedText }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {

				value = cursor.getString(0);

				value = LenovoIDDes.decryptContent(value,
						context.getPackageName());
			}

		} catch (Exception e) {
		}

		finally {

			LogUtil.d(TAG, "HHHH getUserId value = " + value);

			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}

		return value;
	}

	/**
	 * Reads the meta entry keyed "Location#" plus the encoded name. The value comes back as
	 * stored, without decoding, which matches setLocation writing location unencoded.
	 */
	static String getLocation(Context context, String accountName) {

		SQLiteDatabase db = null;

		Cursor cursor = null;

		DatabaseHelper mOpenHelper = null;

		String value = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);

			db = mOpenHelper.getReadableDatabase();

			cursor = db.query(TABLE_META, new String[] { META_VALUE },

			META_KEY + " = ?",

			new String[] { CONF_LOCATION + "#" + encryptedText }, null, null,
					null);

			if (cursor != null && cursor.moveToNext()) {

				value = cursor.getString(0);
			}

		} catch (Exception e) {
		}

		finally {

			LogUtil.d(TAG, "HHHH getLocation value = " + value);

			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}

		return value;
	}

	/**
	 * Inserts or updates the account's location entry in meta within one transaction, first
	 * removing other location entries that hold the same value once 10 or more location keys
	 * exist.
	 */
	static void setLocation(Context context, String accountName, String location) {

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			// In LIKE, '_' matches any one character, so 'Location_%' counts every key that starts
			// with "Location" and has at least one more character, such as "Location#" plus a
			// name.
			long numMatches = DatabaseUtils.longForQuery(db, "select count(*)"
					+ " from " +

					TABLE_META + " WHERE key like '" + CONF_LOCATION + "_%"
					+ "'", null);

			// Once 10 location entries exist, drop the ones holding this location
			if (numMatches >= 10) {

				// Example: with 10 location keys, three of them holding "X", setting "X" deletes
				// those three; this account's own key, if among them, is then reinserted below.
				db.delete(TABLE_META, "key like '" + CONF_LOCATION + "_%"

				+ "' " + " AND " + META_VALUE + "=?",
						new String[] { location });
			}

			// getMetaIdLocked returns the key when the row exists, so null leads to insert and any
			// other result to update.
			String k = getMetaIdLocked(db, CONF_LOCATION + "#" + encryptedText);

			LogUtil.d(TAG, "k == " + k);

			if (k == null) {

				LogUtil.d(TAG, "k case 1");

				ContentValues values = new ContentValues();

				values.put(META_KEY, CONF_LOCATION + "#" + encryptedText);

				values.put(META_VALUE, location);

				db.insert(TABLE_META, null, values);

			} else {

				LogUtil.d(TAG, "k case 2");

				ContentValues values = new ContentValues();

				values.put(META_VALUE, location);

				db.update(TABLE_META, values, META_KEY + " = ?", new String[] { CONF_LOCATION
						+ "#" + encryptedText });
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 从meta表中获取指定key的value
	 */

	static String getCommenData(Context context, String key) {

		// Reads meta by the key exactly as given, with no prefix and no encoding of the key; only
		// the value goes through decryptContent.
		SQLiteDatabase db = null;

		Cursor cursor = null;

		DatabaseHelper mOpenHelper = null;

		String value = null;

		try {

			mOpenHelper = new DatabaseHelper(context);

			LogUtil.d(TAG, "HHHH" + " openHelper = " + mOpenHelper);

			db = mOpenHelper.getReadableDatabase();

			cursor = db.query(TABLE_META, new String[] { META_VALUE },

			META_KEY + " = ?", new String[] { key }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {

				value = cursor.getString(0);

				value = LenovoIDDes.decryptContent(value,
						context.getPackageName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}

		return value;
	}

	/**
	 * 插入或更新meta表中的一条数据
	 */

	static void setCommenData(Context context, String key, String value) {

		// Stores value encoded under the plain key; because key is meta's primary key, the
		// existence check below picks update over an insert that would conflict.
		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(value,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);

			db = mOpenHelper.getWritableDatabase();

			db.beginTransaction();

			String k = getMetaIdLocked(db, key);

			if (k == null) {

				LogUtil.i(TAG, "insert value:" + encryptedText);

				ContentValues values = new ContentValues();

				values.put(META_KEY, key);

				values.put(META_VALUE, encryptedText);

				db.insert(TABLE_META, null, values);

			} else {

				ContentValues values = new ContentValues();

				values.put(META_VALUE, encryptedText);

				db.update(TABLE_META, values, META_KEY + " = ?", new String[] { key });
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Same flow as setLocation with "Userid#" keys, except the user id is encoded before it is
	 * stored and before the pruning match.
	 */
	static void setUserId(Context context, String accountName, String userId) {

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			String encryptedText2 = LenovoIDDes.encryptContent(userId,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			long numMatches = DatabaseUtils.longForQuery(db, "select count(*)"
					+ " from " +

					TABLE_META + " WHERE key like '" + CONF_USSUSERID + "_%"
					+ "'", null);

			// Once 10 user id entries exist, drop the ones holding this user id
			if (numMatches >= 10) {

				// The prune compares against the encoded id, since stored Userid values are
				// encoded.
				db.delete(TABLE_META, "key like '" + CONF_USSUSERID + "_%"
						+ "' " + " AND " + META_VALUE + "=?",
						new String[] { encryptedText2 });
			}

			String k = getMetaIdLocked(db, CONF_USSUSERID + "#" + encryptedText);

			LogUtil.d(TAG, "k == " + k);

			if (k == null) {

				LogUtil.d(TAG, "k case 1");

				ContentValues values = new ContentValues();

				values.put(META_KEY, CONF_USSUSERID + "#" + encryptedText);

				values.put(META_VALUE, encryptedText2);

				db.insert(TABLE_META, null, values);

			} else {

				LogUtil.d(TAG, "k case 2");

				ContentValues values = new ContentValues();

				values.put(META_VALUE, encryptedText2);

				db.update(TABLE_META, values, META_KEY + " = ?", new String[] { CONF_USSUSERID
						+ "#" + encryptedText });
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Runs on the caller's open database and transaction and leaves both open. accountName must
	 * already be encoded. Returns the account's _id, or -1 when no row matches or reading fails;
	 * callers treat any negative result as a missing account.
	 */
	private static long getAccountIdLocked(SQLiteDatabase db,
			String accountName, Context context) {

		Cursor cursor = db.query(TABLE_ACCOUNTS, new String[] { ACCOUNTS_ID },

		ACCOUNTS_NAME + "=?" + " AND " + ACCOUNTS_TYPE + "=?"

		, new String[] { accountName, Utility.getAccountType(context) }, null,
				null, null);

		try {

			if (cursor.moveToNext()) {

				return cursor.getLong(0);
			}
			return -1;

		} catch (Exception e) {
			return -1;
		}

		finally {
			if (cursor != null) {

				try {

					cursor.close();

				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Existence test for a meta key inside the caller's database; returns the key itself when the
	 * row is present, else null.
	 */
	private static String getMetaIdLocked(SQLiteDatabase db, String key) {

		Cursor cursor = db.query(TABLE_META, new String[] { META_KEY },
				META_KEY + "= ?", new String[] { key }, null, null, null);

		try {

			if (cursor.moveToNext()) {

				return cursor.getString(0);
			}

			return null;

		} catch (Exception e) {
			return null;
		}

		finally {
			if (cursor != null) {

				try {

					cursor.close();

				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Returns the extras _id for accountId and the plain key, or -1 when absent or on error;
	 * accountId is concatenated into the clause, and key is bound.
	 */
	private static long getExtrasIdLocked(SQLiteDatabase db, long accountId,
			String key) {

		Cursor cursor = db.query(TABLE_EXTRAS, new String[] { EXTRAS_ID },

		EXTRAS_ACCOUNTS_ID + "=" + accountId + " AND " +

		EXTRAS_KEY + "=?", new String[] { key }, null, null, null);

		try {

			if (cursor.moveToNext()) {

				return cursor.getLong(0);
			}
			return -1;

		} catch (Exception e) {
			return -1;
		}

		finally {
			if (cursor != null) {

				try {

					cursor.close();

				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Inserts inside the caller's transaction and returns the new row id, or -1 on failure, which
	 * setUserData checks; value is expected already encoded.
	 */
	private static long insertExtraLocked(SQLiteDatabase db, long accountId,
			String key, String value) {

		ContentValues values = new ContentValues();

		values.put(EXTRAS_KEY, key);

		values.put(EXTRAS_ACCOUNTS_ID, accountId);

		values.put(EXTRAS_VALUE, value);

		return db.insert(TABLE_EXTRAS, EXTRAS_KEY, values);
	}

	/**
	 * Same lookup as getAuthTokenByColumName but on the SSO table, matched on type and encoded
	 * name, so no accounts row is needed.
	 */
	static String getSsoAuthTokenByColumName(Context context,
			String accountName, String type, String authTokenType) {

		SQLiteDatabase db = null;

		String authToken = null;

		Cursor cursor = null;

		LogUtil.d(TAG, "getSsoAuthTokenByColumName");

		DatabaseHelper mOpenHelper = null;

		try {

			String encryptedText = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getReadableDatabase();

			cursor = db
					.query(TABLE_AUTHTOKENS_SSO, new String[] { authTokenType },
							SELECTION_SSOAUTHTOKENS_BY_ACCOUNT, new String[] {
									type, encryptedText }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {

				authToken = cursor.getString(0);

				authToken = LenovoIDDes.decryptContent(authToken,
						context.getPackageName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}

			if (mOpenHelper != null) {
				try {
					mOpenHelper.close();
				} catch (Exception e) {
				}
			}
		}

		return authToken;
	}

	/**
	 * Replaces the SSO token row for the encoded name and type without requiring an accounts row;
	 * returns true only when the insert succeeded and the transaction was marked successful.
	 */
	static boolean setSsoAuthToken(Context context, String accountName,
			String type, String authtoken, String ttl, String time) {

		SQLiteDatabase db = null;

		DatabaseHelper mOpenHelper = null;

		boolean bln = false;

		try {

			if (accountName == null) {

				LogUtil.w(TAG, "setSsoAuthToken : username is null!");

				return bln;
			}

			// Here encryptedText holds the token and encryptedText2 the account name, the reverse
			// of setAuthToken.
			String encryptedText = LenovoIDDes.encryptContent(authtoken,
					context.getPackageName());

			String encryptedText2 = LenovoIDDes.encryptContent(accountName,
					context.getPackageName());

			String encryptedText3 = LenovoIDDes.encryptContent(ttl,
					context.getPackageName());

			String encryptedText4 = LenovoIDDes.encryptContent(time,
					context.getPackageName());

			mOpenHelper = new DatabaseHelper(context);
			db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			// Delete-then-insert keeps UNIQUE(accounts_name, type) satisfied; if the insert fails,
			// the transaction rolls this delete back too.
			db.delete(TABLE_AUTHTOKENS_SSO, AUTHTOKENS_ACCOUNTS_NAME + "= ?" + " AND "
					+ AUTHTOKENS_TYPE + "=?", new String[] { encryptedText2,
					type });

			ContentValues values = new ContentValues();

			values.put(AUTHTOKENS_ACCOUNTS_NAME, encryptedText2);

			values.put(AUTHTOKENS_TYPE, type);

			values.put(AUTHTOKENS_AUTHTOKEN, encryptedText);

			values.put(AUTHTOKENS_AUTHTOKEN_TTL, encryptedText3);

			values.put(AUTHTOKENS_AUTHTOKEN_TIME, encryptedText4);

			long authtokenId = db.insert(TABLE_AUTHTOKENS_SSO,
					AUTHTOKENS_AUTHTOKEN, values);

			if (authtokenId < 0) {

				return bln;
			}

			db.setTransactionSuccessful();

			bln = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (db != null) {

				try {
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (mOpenHelper != null) {

				try {
					mOpenHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bln;
	}

	/**
	 * Opens accounts.db at DATABASE_VERSION; onCreate builds the schema on a new file, and
	 * onUpgrade replaces it entirely.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {

			super(context, DBDataStorage.DATABASE_NAME, null, DBDataStorage.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			LogUtil.e(DBDataStorage.TAG, "onCreate");

			// UNIQUE(name, type) lets an encoded name appear once per account type.
			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_ACCOUNTS + " ( "

					+ DBDataStorage.ACCOUNTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ DBDataStorage.ACCOUNTS_NAME + " TEXT NOT NULL, "

					+ DBDataStorage.ACCOUNTS_TYPE + " TEXT NOT NULL, "

					+ "UNIQUE(" + DBDataStorage.ACCOUNTS_NAME + ","

					+ DBDataStorage.ACCOUNTS_TYPE + ")" + ")");

			// One token row per account id and type; rows are tied to accounts only by the
			// trigger, as no foreign key is declared.
			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_AUTHTOKENS + " ("

					+ "  " + DBDataStorage.AUTHTOKENS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ " " + DBDataStorage.AUTHTOKENS_ACCOUNTS_ID + " INTEGER NOT NULL, "

					+ DBDataStorage.AUTHTOKENS_TYPE + " TEXT NOT NULL, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TTL + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TIME + " TEXT, "

					+ " UNIQUE (" + DBDataStorage.AUTHTOKENS_ACCOUNTS_ID + ","

					+ DBDataStorage.AUTHTOKENS_TYPE + ")" + ")");

			// Keyed by encoded name and type, and not reached by the accounts trigger.
			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_AUTHTOKENS_SSO + " ("

					+ "  " + DBDataStorage.AUTHTOKENS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ " " + DBDataStorage.AUTHTOKENS_ACCOUNTS_NAME + " TEXT NOT NULL, "

					+ DBDataStorage.AUTHTOKENS_TYPE + " TEXT NOT NULL, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TTL + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TIME + " TEXT, "

					+ " UNIQUE (" + DBDataStorage.AUTHTOKENS_ACCOUNTS_NAME + ","

					+ DBDataStorage.AUTHTOKENS_TYPE + ")" + ")");

			// One value per account id and key; accounts_id may be null here, unlike in
			// authtokens.
			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_EXTRAS + " ( "

					+ DBDataStorage.EXTRAS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ DBDataStorage.EXTRAS_ACCOUNTS_ID + " INTEGER, "

					+ DBDataStorage.EXTRAS_KEY + " TEXT NOT NULL, "

					+ DBDataStorage.EXTRAS_VALUE + " TEXT, "

					+ "UNIQUE(" + DBDataStorage.EXTRAS_ACCOUNTS_ID + ","

					+ DBDataStorage.EXTRAS_KEY + ")" + ")");

			// key is the primary key, so meta holds at most one value per key.
			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_META + " ("

					+ " " + DBDataStorage.META_KEY + " TEXT PRIMARY KEY NOT NULL, "

					+ DBDataStorage.META_VALUE + " TEXT"

					+ ")");

			// time as INTEGER PRIMARY KEY is SQLite's rowid alias, so two rows cannot share a
			// timestamp.
			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_HISTORY + " ("

					+ " " + DBDataStorage.ADD_TIME + " INTEGER PRIMARY KEY, "

					+ DBDataStorage.ACCOUNT_NAME + " TEXT"

					+ ")");

			// Without the trigger, deleting an account would leave its tokens and extras behind.
			createAccountsDeletionTrigger(db);
		}

		/**
		 * Only history uses IF EXISTS; the other five DROP statements throw if their table is
		 * missing, which aborts the upgrade.
		 */
		private void doSqlDropTable(SQLiteDatabase db) {

			db.execSQL("DROP TABLE " + DBDataStorage.TABLE_ACCOUNTS);

			db.execSQL("DROP TABLE " + DBDataStorage.TABLE_AUTHTOKENS);

			db.execSQL("DROP TABLE " + DBDataStorage.TABLE_AUTHTOKENS_SSO);

			db.execSQL("DROP TABLE " + DBDataStorage.TABLE_EXTRAS);

			db.execSQL("DROP TABLE " + DBDataStorage.TABLE_META);

			db.execSQL("DROP TABLE IF EXISTS " + DBDataStorage.TABLE_HISTORY);
		}

		/**
		 * Repeats onCreate's table statements without the trigger, so any schema change must be
		 * made in both places.
		 */
		private void doSqlCreateTable(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_ACCOUNTS + " ( "

					+ DBDataStorage.ACCOUNTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ DBDataStorage.ACCOUNTS_NAME + " TEXT NOT NULL, "

					+ DBDataStorage.ACCOUNTS_TYPE + " TEXT NOT NULL, "

					+ "UNIQUE(" + DBDataStorage.ACCOUNTS_NAME + ","

					+ DBDataStorage.ACCOUNTS_TYPE + ")" + ")");

			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_AUTHTOKENS + " ("

					+ "  " + DBDataStorage.AUTHTOKENS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ " " + DBDataStorage.AUTHTOKENS_ACCOUNTS_ID + " INTEGER NOT NULL, "

					+ DBDataStorage.AUTHTOKENS_TYPE + " TEXT NOT NULL, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TTL + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TIME + " TEXT, "

					+ " UNIQUE (" + DBDataStorage.AUTHTOKENS_ACCOUNTS_ID + ","

					+ DBDataStorage.AUTHTOKENS_TYPE + ")" + ")");

			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_AUTHTOKENS_SSO + " ("

					+ "  " + DBDataStorage.AUTHTOKENS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ " " + DBDataStorage.AUTHTOKENS_ACCOUNTS_NAME + " TEXT NOT NULL, "

					+ DBDataStorage.AUTHTOKENS_TYPE + " TEXT NOT NULL, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TTL + " TEXT, "

					+ " " + DBDataStorage.AUTHTOKENS_AUTHTOKEN_TIME + " TEXT, "

					+ " UNIQUE (" + DBDataStorage.AUTHTOKENS_ACCOUNTS_NAME + ","

					+ DBDataStorage.AUTHTOKENS_TYPE + ")" + ")");

			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_EXTRAS + " ( "

					+ DBDataStorage.EXTRAS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ DBDataStorage.EXTRAS_ACCOUNTS_ID + " INTEGER, "

					+ DBDataStorage.EXTRAS_KEY + " TEXT NOT NULL, "

					+ DBDataStorage.EXTRAS_VALUE + " TEXT, "

					+ "UNIQUE(" + DBDataStorage.EXTRAS_ACCOUNTS_ID + ","

					+ DBDataStorage.EXTRAS_KEY + ")" + ")");

			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_META + " ("

					+ " " + DBDataStorage.META_KEY + " TEXT PRIMARY KEY NOT NULL, "

					+ DBDataStorage.META_VALUE + " TEXT"

					+ ")");

			db.execSQL("CREATE TABLE " + DBDataStorage.TABLE_HISTORY + " ("

					+ " " + DBDataStorage.ADD_TIME + " INTEGER PRIMARY KEY, "

					+ DBDataStorage.ACCOUNT_NAME + " TEXT"

					+ ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			LogUtil.e(DBDataStorage.TAG, "upgrade from version " + oldVersion + " to version " + newVersion);

			// SQLite drops a table's triggers along with the table, so the trigger must be
			// recreated after the tables.
			doSqlDropTable(db);

			doSqlCreateTable(db);

			createAccountsDeletionTrigger(db);
		}

		/**
		 * Nothing runs on open; cross-table cleanup depends on the trigger, since the schema
		 * declares no foreign keys.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {

		}

		/**
		 * On each deleted accounts row, removes authtokens and extras rows whose accounts_id
		 * equals OLD._id. Example: deleting the account with _id 3 removes every token and extra
		 * stored with accounts_id 3.
		 */
		private void createAccountsDeletionTrigger(SQLiteDatabase db) {

			db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON " + DBDataStorage.TABLE_ACCOUNTS + " BEGIN "
					+ "  DELETE FROM " + DBDataStorage.TABLE_AUTHTOKENS
					+ "     WHERE " + DBDataStorage.AUTHTOKENS_ACCOUNTS_ID + "=OLD." + DBDataStorage.ACCOUNTS_ID + " ;"
					+ "   DELETE FROM " + DBDataStorage.TABLE_EXTRAS
					+ "     WHERE " + DBDataStorage.EXTRAS_ACCOUNTS_ID + "=OLD." + DBDataStorage.ACCOUNTS_ID
					+ " ;" + " END");
		}
	}
}
