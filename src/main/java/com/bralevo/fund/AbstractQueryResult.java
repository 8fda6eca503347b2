/*
 * Wraps a native result handle and reads it either as a stream of object Handles through _next or
 * as projection rows through _moveNextRow, _getCurrentRow and _nextRows. The row path fetches one
 * integer type code per column on first use, and _getColumn decodes each code. Bit 0x100 is
 * rejected, and bit 0x80 marks a list column whose low five bits give the element type. Otherwise
 * the full code selects a scalar reader. Primitive values are boxed, and dates, times and
 * timestamps are converted through DateTimeConvert. Every read after _internalClose fails with
 * VException 9829.
 */
package com.bralevo.fund;

import com.bralevo.util.DateTimeConvert;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base class for query results.
 *
 */
public class AbstractQueryResult {

	protected AbstractQueryResult(FundSession session, long resultHandle) {
		this.session = session;
		this.resultHandle = resultHandle;
		// Column type codes stay null until _moveNextRow or _nextRows loads them.
		this.columnDescriptions = null;
	}

	protected void  _internalClose() {
		// Releasing only a nonzero handle and then zeroing it makes repeated closes harmless;
		// later reads through getResultHandle then throw.
		if(resultHandle != 0)
			releaseResultHandle(resultHandle);
		resultHandle = 0;
	}

	protected  boolean _isEmpty() {
		// Empty means the native result count is exactly 0.
		return getResultCount(getResultHandle()) == 0;
	}

	protected Handle _next() {
		Handle result = null;
		// The cursor is advanced first and the object is read only on success, so null signals the
		// end of the results.
		if (nextPosition(getResultHandle()))
			result = getObject(getResultHandle(), session);
		return result;
	}

	protected Handle[] _next(int maxResults) {
		Handle[] result = null;
		// At the end this yields null, not an empty array; maxResults is handed to the native call
		// unchanged.
		if (nextPosition(getResultHandle()))
			result = getObjects(getResultHandle(), session, maxResults);
		return result;
	}

	protected boolean _moveNextRow() {
		// _getCurrentRow reads columnDescriptions without a null check, so it must follow this
		// method or _nextRows.
		if (columnDescriptions == null)
			columnDescriptions = getColumnDescriptions(getResultHandle());
		return nextPosition(getResultHandle());
	}

	/*
	 * With a single column the value of that column is returned; otherwise an
	 * array holding one value per column.
	 */
	protected Object _getCurrentRow()
	{
		Object result = null;
		// Native column indexes are 1-based: description 0 belongs to column 1, so a row of three
		// columns reads columns 1, 2 and 3.
		if(columnDescriptions.length == 1){
			result = _getColumn(1, columnDescriptions[0]);
		} else {
			Object[] _result = new Object[columnDescriptions.length];
			for(int column = 0; column < (columnDescriptions.length); column ++)
				_result[column] = _getColumn(column + 1, columnDescriptions[column]);
			result = _result;
		}
		return result;
	}

	protected Object _getColumn(int column, int type)
	{
		// Codes with bit 0x100 set are reported through _vthrow with code 9610 before any column
		// is read.
		if ((type & 0x100) != 0)
			session._vthrow(9610, "projection on list columns");
		if ((type & 0x80) == 0) { // scalar column type
			Object result = null;
			// The scalar switch uses the full code, so 0x20b, which has bit 0x80 clear, reaches
			// the object case together with 0xB.
			switch(type) {
			case 0x1: // TypeID.z_string
				result = getStringColumn(getResultHandle(), session, column);
				break;
			case 0x2: // TypeID.z_boolean
				result = new Boolean(getBooleanColumn(getResultHandle(), session, column));
				break;
			case 0x3: // TypeID.z_byte:
				result = new Byte(getByteColumn(getResultHandle(), session, column));
				break;
			case 0x5: // TypeID.z_short:
				result = new Short(getShortColumn(getResultHandle(), session, column));
				break;
			case 0x7: // TypeID.z_int:
				result = new Integer(getIntColumn(getResultHandle(), session, column));
				break;
			case 0xd: // TypeID.z_long:
				result = new Long(getLongColumn(getResultHandle(), session, column));
				break;
			case 0x8: // TypeID.z_float:
				result = new Float(getFloatColumn(getResultHandle(), session, column));
				break;
			case 0x9: // TypeID.z_double:
				result = new Double(getDoubleColumn(getResultHandle(), session, column));
				break; 
			case 0xF: // TypeID.z_date:
				// Dates and times arrive as int values and timestamps as long values, and
				// DateTimeConvert turns them into Java date objects.
				result = DateTimeConvert.o_date_to_sql_Date(getIntColumn(getResultHandle(), session, column));
				break;
			case 0x10: // TypeID.z_time:
				result = DateTimeConvert.o_time_to_Time(getIntColumn(getResultHandle(), session, column));
				break;
			case 0xB: // TypeID.z_obj:
			case 0x20b: // TypeID.z_obj:
				result = getObjectColumn(getResultHandle(), session, column);
				break;
			case 0x11: // TypeID.z_timestamp:
				result = DateTimeConvert.o_timestamp_to_util_Date(getLongColumn(getResultHandle(), session, column));
				break;

			default:
				// An unknown scalar code is reported with 9610; if _vthrow returns, null is
				// returned.
				session._vthrow(9610, "projection column type " + type);
			}
			return result;
		} else { // list column type
			Object[] result = null;
			// Masking with 0x1f keeps the element type: for example 0x87 becomes 0x7, an int list,
			// and 0x8b becomes 0xb, an object list; string lists have no case and reach the
			// default.
			switch(type & 0x1f) {
			case 0x2: // TypeID.z_boolean
				{
					// Each primitive array is boxed element by element; an empty array gives an
					// empty Object[].
					boolean[] array = getBooleansColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = new Boolean(array[i]);
					break;
				}
			case 0x3: // TypeID.z_byte:
				{
					byte[] array = getBytesColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = new Byte(array[i]);
					break;
				}
			case 0x5: // TypeID.z_short:
				{
				short[] array = getShortsColumn(getResultHandle(), session, column);
				result = new Object[array.length];
				for(int i = 0; i < array.length; i ++) 
					result[i] = new Short(array[i]);
					break;
				}
			case 0x7: // TypeID.z_int:
				{
				int[] array = getIntsColumn(getResultHandle(), session, column);
				result = new Object[array.length];
				for(int i = 0; i < array.length; i ++) 
					result[i] = new Integer(array[i]);
					break;
				}
			case 0x8: // TypeID.z_float:
				{
					float[] array = getFloatsColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = new Float(array[i]);
					break;
				}
			case 0xd: // TypeID.z_long:
				{
					long[] array = getLongsColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = new Long(array[i]);
					break;
				}
			case 0x9: // TypeID.z_double:
				{
					double[] array = getDoublesColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = new Double(array[i]);
					break;
				}
			case 0xb:  // TypeID.z_obj:
				// The array from the native call is used as returned, so the runtime array type
				// here is Handle[].
				result = getObjectsColumn(getResultHandle(), session, column);
				break;
			case 0xf: // TypeID.z_date:
				{
					// Date and time lists are read as int arrays and converted one element at a
					// time.
					int[] array = getIntsColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = DateTimeConvert.o_date_to_sql_Date(array[i]);
					break;
				}
			case 0x10: // TypeID.z_time:
				{
					int[] array = getIntsColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = DateTimeConvert.o_time_to_Time(array[i]);
					break;
				}
			case 0x11: // TypeID.z_timestamp:
				{
					long[] array = getLongsColumn(getResultHandle(), session, column);
					result = new Object[array.length];
					for(int i = 0; i < array.length; i ++) 
						result[i] = DateTimeConvert.o_timestamp_to_util_Date(array[i]);
					break;
				}
			default:
				session._vthrow(9610, "projection column type " + type);
			}
			return result;
		}
	}
		
	protected Object _nextRows(int maxRows)
	{
		Object result = null;
		if (columnDescriptions == null)
			columnDescriptions = getColumnDescriptions(getResultHandle());
		// A single column with code 0x20b goes through the batch object path and yields a Handle[]
		// or null; every other shape yields an Object[] of rows.
		if(columnDescriptions.length == 1 && columnDescriptions[0] == 0x20b) 
			result = _next(maxRows);
		else {
			// Any maxRows other than -1 sizes a fixed array; -1 collects all remaining rows in a
			// list.
			if (	maxRows != -1) {
				Object[] _result = new Object[maxRows];
				int row = 0;

				// row < maxRows is tested first, so a full batch stops without advancing the
				// cursor past an unread row, and maxRows 0 reads nothing.
				while (row < maxRows && _moveNextRow())
				{
					_result[row] = _getCurrentRow();
					row++;
				}
				// With maxRows 10 and only 4 rows left, the 10-slot array is copied into a 4-slot
				// one so no null tail remains.
				if (row < maxRows) {
					Object[] __result = _result;
					_result = new Object[row];
					for(int _row = 0; _row < row; _row ++) 
						_result[_row] = __result[_row];
				}
				result = _result;
			} else {
	  			List list = new ArrayList();
				while (_moveNextRow()) {
		 			list.add(_getCurrentRow());
				}
				result = list.toArray();
			}
		}
		return result;
	}

	private long getResultHandle() {
		// Throws VException 9829 once _internalClose has zeroed the handle, or when the result was
		// built with 0.
		if(resultHandle == 0)
			throw new VException(9829);
		return resultHandle;
	}

	private native long getResultCount(long realResultHandle);

	private native void releaseResultHandle(long realResultHandle);

	private native boolean nextPosition(long realResultHandle);

	private native Handle getObject(long realResultHandle, FundSession session);

	private native Handle[] getObjects(long realResultHandle, FundSession session, int maxResults);

	private native int[] getColumnDescriptions(long realResultHandle);

	private native boolean getBooleanColumn(long realResultHandle, FundSession session, int columnIndex);

	private native byte getByteColumn(long realResultHandle, FundSession session, int columnIndex);

	private native short getShortColumn(long realResultHandle, FundSession session, int columnIndex);

	private native int getIntColumn(long realResultHandle, FundSession session, int columnIndex);

	private native long getLongColumn(long realResultHandle, FundSession session, int columnIndex);

	private native float getFloatColumn(long realResultHandle, FundSession session, int columnIndex);

	private native double getDoubleColumn(long realResultHandle, FundSession session, int columnIndex);

	private native String getStringColumn(long realResultHandle, FundSession session, int columnIndex);

	private native Handle getObjectColumn(long realResultHandle, FundSession session, int columnIndex);

	private native boolean [] getBooleansColumn(long realResultHandle, FundSession session, int columnIndex);

	private native byte [] getBytesColumn(long realResultHandle, FundSession session, int columnIndex);

	private native short [] getShortsColumn(long realResultHandle, FundSession session, int columnIndex);

	private native int [] getIntsColumn(long realResultHandle, FundSession session, int columnIndex);

	private native long [] getLongsColumn(long realResultHandle, FundSession session, int columnIndex);

	private native float [] getFloatsColumn(long realResultHandle, FundSession session, int columnIndex);

	private native double [] getDoublesColumn(long realResultHandle, FundSession session, int columnIndex);

	private native Handle [] getObjectsColumn(long realResultHandle, FundSession session, int columnIndex);

	private FundSession session;
	private long resultHandle;
  /**
   * One type code per column, null until first loaded.
   */
  private int[] columnDescriptions;
}
