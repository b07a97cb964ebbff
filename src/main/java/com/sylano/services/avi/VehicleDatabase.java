/*
 * Reads vehicle data from a local SQLite file, sylano.db: group ids, fuel types, pid definitions
 * with their limits, calculated pids, trouble code text and message text. It can also overwrite
 * that file with a copy from the app's assets. Although it extends SQLiteOpenHelper, the queries
 * use their own handle: openDatabase opens the file into a shared field, and each public query
 * method opens it, queries and calls close(). Inside the pid loaders, the private helpers
 * loadLimit and applyLimitConversion reuse the open handle. Calc pid loading runs in two passes,
 * first building all candidates and then validating each against the regular pids and the other
 * calc pids.
 */
package com.sylano.services.avi;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylano.services.xml.SCDTC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class VehicleDatabase extends SQLiteOpenHelper
{
	/**
	 * Handle opened by openDatabase and shared by every query. close() closes it without clearing
	 * it, so loadLimit and applyLimitConversion test isOpen and reopen it; both need it to be
	 * non-null, which holds only after a first openDatabase call.
	 */
	private SQLiteDatabase database;
	private final Context  context;
	private final SQLiteDatabase.CursorFactory cursorFactory;

	public VehicleDatabase(final Context context)
	{
		// The schema version comes from a string resource and must parse as an integer, or
		// Integer.parseInt throws NumberFormatException before the helper is built.
		super(context, "sylano.db", null,
				Integer.parseInt(context
						.getString(StringIds.sqlite_version)));

		this.context = context;
		this.cursorFactory = null;
	}

	/**
	 * Both callbacks do nothing, so the helper never builds or migrates tables; the queries rely
	 * on tables already present in sylano.db, such as a file written by copyDatabaseFromAssets.
	 */
	@Override
	public final void onCreate(final SQLiteDatabase database)
	{
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
	{
	}

	@Override
	public final synchronized void close()
	{
		// Closes the handle this class opened itself before letting the helper close any handle it
		// holds.
		if (this.database != null)
		{
			this.database.close();
		}

		super.close();
	}

	/**
	 * Fills display settings of an already loaded limit from the PID_Conversions row with the
	 * given id. A null limit, a missing row or a null column leaves the limit unchanged, so
	 * callers must attach the limit before calling this. It reopens the shared handle when closed
	 * but does not close it again.
	 */
	private void applyLimitConversion(final SCDAQLimit limit, final int conversionId)
	{
		if (!this.database.isOpen())
		{
			this.openDatabase();
		}

		if (limit != null)
		{
			try
			{
				final String sql = "SELECT " +
						/* 0 */" Form_b " +
						/* 1 */", Form_m " +
						/* 2 */", FormatString " +
						/* 3 */", Unit " +
						"FROM PID_Conversions WHERE _id = ?";

				Cursor cursor = this.database.rawQuery(sql, new String[]
				{ Integer.toString(conversionId) });

				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						if (!cursor.isNull(0))
						{
							limit.setMax(cursor.getFloat(0));
						}

						if (!cursor.isNull(1))
						{
							limit.setMin(cursor.getFloat(1));
						}

						if (!cursor.isNull(2))
						{
							limit.setFormat(cursor.getString(2));
						}

						if (!cursor.isNull(3))
						{
							limit.setUnit(cursor.getString(3));
						}
					}

					cursor.close();
				}
			}
			catch (final Exception ex)
			{
				final String exceptionMessage = "Error getting converstion " + conversionId;
			}
		}
	}

	/**
	 * Overwrites the local database file with the copy bundled in the assets.
	 */
	public final void copyDatabaseFromAssets()
	{
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		int bytesRead = 0;

		try
		{
			inputStream = this.context.getAssets().open("MVI.mp3", AssetManager.ACCESS_STREAMING);
			// Opening the database and closing it before the FileOutputStream is created makes
			// sure the file and its folder exist, and that no handle of this class is held on the
			// file while its bytes are replaced.
			this.openDatabase();
			final File databaseFile = this.context.getDatabasePath("sylano.db");
			this.close();
			outputStream = new FileOutputStream(databaseFile);

			final byte[] buffer = new byte[1024];

			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytesRead bytes actually filled.
			while ((bytesRead = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
		}
		catch (final Exception ex)
		{
		}
		finally
		{
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}

				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (final IOException ioex)
			{
				ioex.printStackTrace();
			}
		}
	}

	/**
	 * Normalizes the make the same way as loadCalcPids. A null or blank make becomes FORD with
	 * groupEnum reset to 0; otherwise the make is upper-cased and HD is renamed HARLEY, and every
	 * make but HARLEY has groupEnum raised by one. For example, ("ford", 2) looks up FORD with 3,
	 * and (null, 5) looks up FORD with 1.
	 */
	public final int getGroupId(String make, int groupEnum)
	{
		if ((make == null) || (make.trim().equals("")))
		{
			make = "FORD";
			groupEnum = 0;
		}
		else
		{
			make = make.toUpperCase();
		}

		if (make.contentEquals("HD"))
		{
			make = "HARLEY";
		}

		if (!make.contentEquals("HARLEY"))
		{
			groupEnum += 1;
		}

		// 1 is the fallback id returned when no group matches or the query throws.
		int id = 1;

		// SQLite LIKE without wildcards matches the whole name while ignoring ASCII case; the
		// group number is already an int and is concatenated into the text.
		final String sql = " SELECT " +
								/* 0 */"    groups._id " +
								"FROM " +
								"    OEM_Groups groups INNER JOIN [OEM] om " +
								"        on groups.OEM_id = om._id  " +
								"WHERE " +
								"    om.Name LIKE ?" +
								"  AND groups.GroupEnum = " + Integer.toString(groupEnum);

		this.openDatabase();

		try
		{
			final Cursor cursor = this.database.rawQuery(sql, new String[] { make });

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					if (!cursor.isNull(0))
					{
						id = cursor.getInt(0);
					}
				}
				else
				{
					// Throwing here sends an empty result to the catch, which keeps the fallback
					// id of 1.
					throw new Exception("No Rows Returned");
				}

				cursor.close();
			}
		}
		catch (final Exception ex)
		{
			id = 1;
		}

		// Closes the shared handle, so a caller cannot rely on it staying open after this call.
		this.close();

		return id;
	}

	/**
	 * Looks up the fuel type name linked to a group id through OEM_Groups.FuelTypeEnum, returning
	 * GAS when no row matches, the column is null or the query throws.
	 */
	public final String getFuelType(final int groupId)
	{
		String fuelType = "GAS";

		final String sql = " SELECT " +
							/* 0 */"    fuel.FuelType " +
							"FROM " +
							"    OEM_Groups groups INNER JOIN FuelType fuel " +
							"        on groups.FuelTypeEnum = fuel._id  " +
							"WHERE " +
							"    groups._id = " + Integer.toString(groupId);

		this.openDatabase();

		try
		{
			final Cursor cursor = this.database.rawQuery(sql, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					if (!cursor.isNull(0))
					{
						fuelType = cursor.getString(0);
					}
				}
				else
				{
					throw new Exception("No Rows Returned");
				}

				cursor.close();
			}
		}
		catch (final Exception ex)
		{
			fuelType = "GAS";
			final String exceptionMessage = "Exception getting FuelType .Defaulting "
					+ fuelType;
		}

		this.close();

		return fuelType;
	}

	/**
	 * Builds a limit from the PID_Limits row with the given id, or returns null when no row exists
	 * or the read throws. Null numeric columns become the sentinel defaultValue, and a null
	 * description becomes empty. Requires the shared handle to have been opened once; it reopens
	 * the handle when closed.
	 */
	private SCDAQLimit loadLimit(final int limitId)
	{
		if (!this.database.isOpen())
		{
			this.openDatabase();
		}

		SCDAQLimit retVal = null;

		try
		{
			// Equals Integer.MIN_VALUE as a float, -2147483648, and marks a bound that the row
			// left null.
			final float defaultValue = -2147483648F;

			final String sql = "SELECT " +
					/* 0 */" Limit_Lower " +
					/* 1 */",Limit_Upper " +
					/* 2 */",Warn_1_Lower " +
					/* 3 */",Warn_1_Upper " +
					/* 4 */",Warn_2_Lower " +
					/* 5 */",Warn_2_Upper " +
					/* 6 */",StepSmall\t " +
					/* 7 */",StepLarge " +
					/* 8 */",Description " +
					"FROM PID_Limits WHERE _id = ?";

			final Cursor cursor = this.database.rawQuery(sql, new String[]
			{ Integer.toString(limitId) });

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					final float limitLower = !cursor.isNull(0) ? cursor.getFloat(0)
							: defaultValue;
					final float limitUpper = !cursor.isNull(1) ? cursor.getFloat(1)
							: defaultValue;
					final float warnOneLower = !cursor.isNull(2) ? cursor.getFloat(2)
							: defaultValue;
					final float warnOneUpper = !cursor.isNull(3) ? cursor.getFloat(3)
							: defaultValue;
					final float warnTwoLower = !cursor.isNull(4) ? cursor.getFloat(4)
							: defaultValue;
					final float warnTwoUpper = !cursor.isNull(5) ? cursor.getFloat(5)
							: defaultValue;
					final float factor = !cursor.isNull(6) ? cursor.getFloat(6)
							: defaultValue;
					final float offset = !cursor.isNull(7) ? cursor.getFloat(7)
							: defaultValue;
					final String description = !cursor.isNull(8) ? cursor.getString(8)
							: "";

					retVal = new SCDAQLimit(limitLower, limitUpper, warnOneLower,
							warnTwoLower, warnOneUpper, warnTwoUpper, description);

					// The step columns 6 and 7 are stored on the limit as factor and offset after
					// construction.
					retVal.setFactor(factor);
					retVal.setOffset(offset);
				}

				cursor.close();
			}
		}
		catch (final Exception ex)
		{
			final String exceptionMessage = "Exception getting limit " + limitId;
		}

		return retVal;
	}

	/**
	 * A calculated pid is valid when every argument order of its command can be
	 * resolved to a regular pid or to another valid calculated pid.
	 */
	private boolean validateCalcPid(final SCDAQCalcPid calcPid, final Map pids,  final Map validCalcPids, final Map calcPids, final int groupEnum)
	{
		// Returns early for a pid already marked valid, so each valid calc pid is resolved once
		// even when several others refer to it.
		if (calcPid.isValid())
		{
			return true;
		}

		// The LEFT JOIN keeps arguments with no matching pid, which read as -1 below; rows come
		// sorted by Argument_Order, so all candidates for one order are adjacent.
		final String sql = " SELECT DISTINCT " +
								/* 0 */"\t  cta.Argument_id" +
								/* 1 */"\t, cta.Argument_Order" +
								/* 2 */"\t, pid._id" +
							" FROM " +
							"\tPID_Command_to_Argument cta LEFT JOIN PID pid " +
							"\t\ton cta.Argument_id = pid.PID_Command_Arg_id" +
							" WHERE " +
							"\t  cta.Command_id = ?" +
							" ORDER BY " +
							"\tCommand_id, Argument_Order";

		final String[] bindingParameters = new String[]  {String.valueOf(calcPid.getSourceId())};

		Cursor cursor = null;

		try
		{
			cursor = this.database.rawQuery(sql, bindingParameters);

			if (cursor != null)
			{
				// lastOrder is the argument order being resolved, and valid says whether one of
				// its candidates has resolved yet.
				int lastOrder = -1;
				boolean valid = false;

				for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext())
				{
					final int argId = cursor.getInt(0);
					final int argumentOrder = cursor.getInt(1);
					final int sourcePid;

					if (!cursor.isNull(2))
					{
						sourcePid = cursor.getInt(2);
					}
					else
					{
						sourcePid = -1;
					}

					if (lastOrder < 0)
					{
						lastOrder = argumentOrder;
					}

					// Moving to a new order is allowed only after the previous one resolved;
					// otherwise the pid is marked invalid at once. Example: rows (order 1, unknown
					// pid), (order 1, pid in pids), (order 2, pid -1). The second row resolves
					// order 1, the third starts order 2, its -1 resolves nothing, and the pid ends
					// invalid.
					if ((argumentOrder > lastOrder) && (valid))
					{
						lastOrder = argumentOrder;

						valid = false;
					}
					else if ((argumentOrder > lastOrder) && (!valid))
					{
						valid = false;

						// Closed and cleared here so the finally block does not close it a second
						// time.
						cursor.close();

						cursor = null;

						calcPid.setValid(valid);

						return valid;
					}

					// Once a candidate for the current order resolves, later rows of the same
					// order are skipped. Regular pids are tried first, then calculated ones, which
					// may be validated recursively.
					if ((lastOrder == argumentOrder) && (!valid) && (sourcePid >= 0))
					{
						final SCDAQPid regularPid = (SCDAQPid)pids.get(sourcePid);

						if (regularPid != null)
						{
							calcPid.addPid(regularPid);
							valid = true;
						}
						else
						{
							final SCDAQPid calcSourcePid = (SCDAQPid)calcPids.get(sourcePid);

							if (calcSourcePid != null)
							{
								if (calcSourcePid.isValid())
								{
									calcPid.addPid(calcSourcePid);
									valid = true;
								}
								else if (this.validateCalcPid((SCDAQCalcPid)calcSourcePid, pids, validCalcPids, calcPids, groupEnum))
								{
									calcSourcePid.setValid(true);
									valid = true;
									calcPid.addPid(calcSourcePid);
								}
							}
						}
					}
				}

				// After the loop, valid tells only whether the last order resolved, since earlier
				// orders were checked on each advance; an empty result leaves it false.
				calcPid.setValid(valid);
			}
		}
		catch (final Exception ex)
		{
			final String exceptionMessage = "Error validationg calc pid " + calcPid.getId();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return calcPid.isValid();
	}

	/**
	 * Loads every calculated pid of the make and group, then copies those that validate into
	 * validCalcPids. Make and groupEnum are normalized as in getGroupId and then bound into the
	 * query. The shared handle stays open through the load and the validation pass, because
	 * loadLimit, applyLimitConversion and validateCalcPid query it, and it is closed only at the
	 * end.
	 */
	public final void loadCalcPids(final Map pids, final Map validCalcPids, int groupEnum, String make)
	{
		if ((make == null) || (make.trim().equals("")))
		{
			make = "FORD";
			groupEnum = 0;
		}
		else
		{
			make = make.toUpperCase();
		}

		if (make.contentEquals("HD"))
		{
			make = "HARLEY";
		}

		if (!make.contentEquals("HARLEY"))
		{
			groupEnum += 1;
		}

		// Holds every calc pid loaded for this group, valid or not, so validateCalcPid can resolve
		// arguments that point at other calc pids.
		final Map calcPids = new HashMap();

		final String sql = " SELECT DISTINCT        " +
					/* 0 */"\t  pid._id    " +
					"\t  " +
					/* 1 */"\t, piddesc.Short_Name         " +
					/* 2 */"\t, piddesc.Name         " +
					/* 3 */"\t, piddesc.Description         " +
					/* 4 */"\t, com.Rate         " +
					/* 5 */"\t, datatype.Datatype         " +
					/* 6 */"\t, pid.PID_Limits_English_id         " +
					/* 7 */"\t, com.Conversion_id_English         " +
					/* 8 */"\t, pid.PID_Limits_Metric_id         " +
					/* 9 */"\t, com.Conversion_id_Metric       " +
					/* 10 */"\t, pid.PID_Command_id      " +
					/* 11 */"\t, pid.PID_Command_Arg_id      " +
					/* 12 */"\t, comFunc.Cmd_Name  " +
					/* 13 */"\t, com.Cmd_Function   " +

					"FROM            " +
					"[OEM] om INNER JOIN OEM_Groups groups         " +
					"on groups.oem_id = om._id     " +
					"INNER JOIN PID_from_Group pfg      " +
					"\t\ton pfg.OEM_Groups_id = groups._id       " +
					"\tINNER JOIN PID pid          " +
					"\t\ton pfg.PID_id = pid._id        " +
					"\tINNER JOIN PID_Descriptions piddesc          " +
					"\t\ton PID.PID_Description_id = piddesc._id         " +
					"\tINNER JOIN PID_Command com  " +
					"\t\ton pid.PID_Command_id = com._id   " +
					"\tINNER JOIN PID_Datatype datatype          " +
					"\t\ton datatype._id = com.Datatype_id        " +
					"\tINNER JOIN PID_Command_Function comFunc  " +
					"\t\ton com.Cmd_Function = comFunc._id   " +

					"WHERE             " +
					"om.Name LIKE ?" +
					" AND groups.GroupEnum = ?" +
					"    AND pid.PID_Command_ID IS NOT NULL  ";

		this.openDatabase();

		final String[] bindings = new String[] {make, Integer.toString(groupEnum)};

		try
		{
			final Cursor cursor = this.database.rawQuery(sql, bindings);

			if (cursor != null)
			{
				// Reading stops at the first row without a pid id
				for (boolean more = cursor.moveToFirst(); more && !cursor.isNull(0); more = cursor.moveToNext())
				{
					final int pidId = cursor.getInt(0);
					final SCDAQCalcPid calcPid = new SCDAQCalcPid(pidId, groupEnum, (byte) 0);

					if (!cursor.isNull(1))
					{
						calcPid.setShortName(cursor.getString(1));
					}

					if (!cursor.isNull(2))
					{
						calcPid.setName(cursor.getString(2));
					}

					if (!cursor.isNull(3))
					{
						calcPid.setDescription(cursor.getString(3));
					}

					if (!cursor.isNull(4))
					{
						calcPid.setRate(cursor.getInt(4));
					}

					if (!cursor.isNull(5))
					{
						calcPid.setDatatype(cursor.getString(5).trim());
					}

					// The English limit is loaded before its conversion is applied, because
					// applyLimitConversion changes only a limit already attached; the metric pair
					// below follows the same order.
					if (!cursor.isNull(6))
					{
						final SCDAQLimit limit = this.loadLimit(cursor.getInt(6));

						if (limit != null)
						{
							calcPid.setEnglishLimit(limit);
						}
					}

					if (!cursor.isNull(7))
					{
						final int conversionId = cursor.getInt(7);

						this.applyLimitConversion(calcPid.getEnglishLimit(), conversionId);
					}

					if (!cursor.isNull(8))
					{
						final SCDAQLimit limit = this.loadLimit(cursor.getInt(8));

						if (limit != null)
						{
							calcPid.setMetricLimit(limit);
						}
					}

					if (!cursor.isNull(9))
					{
						final int conversionId = cursor.getInt(9);

						this.applyLimitConversion(calcPid.getMetricLimit(), conversionId);
					}

					if (!cursor.isNull(10))
					{
						calcPid.setSourceId(cursor.getInt(10));
					}

					if (!cursor.isNull(11))
					{
						calcPid.setArgumentId(cursor.getInt(11));
					}

					if (!cursor.isNull(12))
					{
						calcPid.setPrefix(cursor.getString(12));
					}

					if (!cursor.isNull(13))
					{
						calcPid.setFormulaType(cursor.getInt(13));
					}

					calcPids.put(calcPid.getId(), calcPid);
				}

				cursor.close();
			}
		}
		catch (final Exception ex)
		{

		}

		// Validation runs only after all rows are loaded, so a calc pid may depend on one read
		// later. It also runs when the load threw, over whatever was loaded.
		for (final SCDAQCalcPid calcPid : (Collection<SCDAQCalcPid>) calcPids.values())
		{
			if (this.validateCalcPid(calcPid, pids, validCalcPids, calcPids, groupEnum))
			{
				validCalcPids.put(calcPid.getId(), calcPid);
			}
		}

		calcPids.clear();
		this.close();
	}

	/**
	* Fills the provided Map with the List of PIDs that correspond to the provided indexes in the boolean array
	*
	* @param pids the map of pids to load from the database
	*
	* @param mask An array of boolean values, Index 0 corresponds to pidMask = 1, index 1 to pid mask = 2
	* so on and so forth.
	*/
	public final void loadPids(final Map pids, final boolean[] mask, int groupEnum, String make, final int mainGroupEnum, final boolean isMot_DaqRead)
	{
		// Clears pids and fills it with the pids of the group whose _id equals mainGroupEnum,
		// filtered by mask and by category. Unlike getGroupId, a non-empty make is only
		// upper-cased, and groupEnum is only stored on each pid, not used in the query.
		if ((make == null) || (make.trim().equals("")))
		{
			make = "FORD";
			groupEnum = 0;
		}
		else
		{
			make = make.toUpperCase();
		}

		int i = 0;

		pids.clear();

		int pid;

		pid = 0;

		// Builds an SQL list of the 1-based indexes of set flags. For {true, false, true} the loop
		// gives "( 1, 3, ", trimming gives "( 1, 3," and dropping the last character gives "( 1, 3
		// )". With no set flag only "(" remains, and dropping it leaves " )".
		String mask_List = "( ";

		for (i = 0; i < mask.length; i++)
		{
			pid = i + 1;

			if (mask[i])
			{
				mask_List = mask_List + pid + ", ";
			}
		}

		mask_List = mask_List.trim();
		mask_List = mask_List.substring(0, mask_List.length() - 1) + " )";

		final String[] bindings = new String[] { Integer.toString(mainGroupEnum) };

		String query;

		// With at least one flag set, mode 1 pids are kept only when their PIDID is in the list
		// and other modes are always kept; with none set, the query has no mode filter and loads
		// every pid of the group.
		if (!mask_List.contentEquals(" )"))
		{
			query = "  SELECT DISTINCT" +
					"  pid._id" +
					"  , piddef.PIDID" +
					"  , piddesc.Short_Name" +
					"  , piddesc.Name" +
					"  , piddesc.Description" +
					"  , piddef.Mode" +
					"  , piddef.Offset" +
					"  , piddef.Mask" +
					"  , piddef.Rate" +
					"  , datatype.Datatype" +
					"  , pid.PID_Limits_English_id" +
					"  , piddef.Conversion_id_English" +
					"  , pid.PID_Limits_Metric_id" +
					"  , piddef.Conversion_id_Metric" +
					"  , pid.PID_Command_id" +
					"  , pid.PID_Command_Arg_id" +
					"   FROM" +
					"  Oem_Groups groups" +
					"  INNER JOIN PID_from_Group pfg" +
					"  on pfg.OEM_Groups_id = groups._id" +
					"  INNER JOIN  PID pid" +
					"  on pfg.PID_id = pid._id" +
					"  INNER JOIN PID_Definition piddef" +
					"  on piddef._id = pid.PID_Definition_id" +
					"  INNER JOIN PID_Descriptions piddesc" +
					"  on PID.PID_Description_id = piddesc._id" +
					"  INNER JOIN PID_Datatype datatype" +
					"  on datatype._id = piddef.Datatype_id" +
					"  WHERE" +
					"  groups._id= ? " +
					" AND " +
					"    ( " +
					"         piddef.mode != 1 " +
					"       OR " +
					"          pidID in  " +
					mask_List +
					" )";
		}
		else
		{
			query = "  SELECT DISTINCT" +
					"  pid._id" +
					"  , piddef.PIDID" +
					"  , piddesc.Short_Name" +
					"  , piddesc.Name" +
					"  , piddesc.Description" +
					"  , piddef.Mode" +
					"  , piddef.Offset" +
					"  , piddef.Mask" +
					"  , piddef.Rate" +
					"  , datatype.Datatype" +
					"  , pid.PID_Limits_English_id" +
					"  , piddef.Conversion_id_English" +
					"  , pid.PID_Limits_Metric_id" +
					"  , piddef.Conversion_id_Metric" +
					"  , pid.PID_Command_id" +
					"  , pid.PID_Command_Arg_id" +
					"   FROM" +
					"  Oem_Groups groups" +
					"  INNER JOIN PID_from_Group pfg" +
					"  on pfg.OEM_Groups_id = groups._id" +
					"  INNER JOIN  PID pid" +
					"  on pfg.PID_id = pid._id" +
					"  INNER JOIN PID_Definition piddef" +
					"  on piddef._id = pid.PID_Definition_id" +
					"  INNER JOIN PID_Descriptions piddesc" +
					"  on PID.PID_Description_id = piddesc._id" +
					"  INNER JOIN PID_Datatype datatype" +
					"  on datatype._id = piddef.Datatype_id" +
					"  WHERE" +
					"  groups._id= ? ";
		}

		query = query + " ORDER BY   piddef.PIDID ; ";

		Cursor cursor;

		this.openDatabase();

		try
		{
			cursor = this.database.rawQuery(query, bindings);

			if (cursor != null)
			{
				boolean more = cursor.moveToFirst();

				int sourceId = 0;

				// Each row gets its own try, so a failing row is skipped, and both paths move the
				// cursor on, so the loop does not retry that row.
				while (more)
				{
					try
					{
						sourceId = cursor.getInt(0);
						pid = cursor.getInt(1);

						final SCDAQPid new_pid = new SCDAQPid(sourceId, pid, groupEnum);

						if (!cursor.isNull(2))
						{
							new_pid.setShortName(cursor.getString(2));
						}

						if (!cursor.isNull(3))
						{
							new_pid.setName(cursor.getString(3));
						}

						if (!cursor.isNull(4))
						{
							new_pid.setDescription(cursor.getString(4));
						}

						if (!cursor.isNull(5))
						{
							new_pid.setMode(cursor.getInt(5));
						}

						if (!cursor.isNull(6))
						{
							new_pid.setOffset(cursor.getInt(6));
						}

						if (!cursor.isNull(7))
						{
							new_pid.setMask(cursor.getInt(7));
						}

						if (!cursor.isNull(8))
						{
							new_pid.setRate(cursor.getInt(8));
						}

						if (!cursor.isNull(9))
						{
							new_pid.setDatatype(cursor.getString(9));
						}

						if (!cursor.isNull(10))
						{
							final SCDAQLimit limit = this.loadLimit(cursor.getInt(10));

							if (limit != null)
							{
								new_pid.setEnglishLimit(limit);
							}
						}

						if (!cursor.isNull(11))
						{
							final int conversionId = cursor.getInt(11);

							this.applyLimitConversion(new_pid.getEnglishLimit(), conversionId);
						}

						if (!cursor.isNull(12))
						{
							final SCDAQLimit limit = this.loadLimit(cursor.getInt(12));

							if (limit != null)
							{
								new_pid.setMetricLimit(limit);
							}
						}

						if (!cursor.isNull(13))
						{
							final int conversionId = cursor.getInt(13);
							this.applyLimitConversion(new_pid.getMetricLimit(), conversionId);
						}

						cursor.isNull(14);

						if (!cursor.isNull(15))
						{
							new_pid.setArgumentId(cursor.getInt(15));
						}

						more = cursor.moveToNext();

						// In a DAQ read, pids of category 0x22 are left out only for DODGE;
						// otherwise, pids of category 0xbb are left out for every make.
						if (isMot_DaqRead)
						{
							if  (!make.contentEquals("DODGE"))
							{
								pids.put(new_pid.getId(), new_pid);
							}
							else
							{
								if (new_pid.getCategory() != 0x22)
								{
									pids.put(new_pid.getId(), new_pid);
								}
							}
						}
						else
						{
							if (new_pid.getCategory() != 0xbb)
							{
								pids.put(new_pid.getId(), new_pid);
							}
						}
					}
					catch (final Exception ex)
					{
						final String exceptionMessage = "Exception geting pid " + pid + " ID: " + sourceId;
						more = cursor.moveToNext();
					}
				}

				cursor.close();
			}
		}
		catch (final Exception ex)
		{
		}

		this.close();
	}

	/**
	 * Sets the message and description of the code from DTC_DESC for that OEM name, leaving the
	 * code unchanged when no row matches or a column is null.
	 */
	public final void loadDtcDescription(final SCDTC dtcCode, final String oemName)
	{
		this.openDatabase();

		final String query = "SELECT DTC_Message, Description FROM DTC_DESC WHERE DTC_Code=? AND OEM_Name=?";
		final Cursor cursor = this.database.rawQuery(query, new String[] { dtcCode.getCode(), oemName });

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				if (!cursor.isNull(0))
				{
					dtcCode.setMessage(cursor.getString(0));
				}

				if (!cursor.isNull(1))
				{
					dtcCode.setDescription(cursor.getString(1));
				}
			}

			cursor.close();
		}

		this.close();
	}

	/**
	 * Returns the message for the code, or an empty string when none exists. Stored text marks
	 * line breaks with the two characters backslash and n, which are turned into real newline
	 * characters.
	 */
	public final String getMessageText(final long messageCode)
	{
		String messageText = "";

		this.openDatabase();

		final Cursor cursor = this.database.rawQuery("Select Message from Message_Lookup where CodeID = ?",
															new String[] { String.valueOf(messageCode) });

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				messageText = cursor.getString(0);
				messageText = messageText.replace("\\n", "\n");
			}

			cursor.close();
		}

		this.close();

		return messageText;
	}

	/**
	 * Opens sylano.db in app-private storage into the shared field, creating the file if absent. A
	 * failure with SQLException leaves the field holding its previous value, which may be null.
	 */
	private void openDatabase()
	{
		try
		{
			this.database = this.context.openOrCreateDatabase("sylano.db",
																Context.MODE_PRIVATE,
																this.cursorFactory);
		}
		catch (final SQLException sqlException)
		{
		}
	}
}
