/*
 * Lists the stages of loading, expanding and saving, with a cancelled and an error outcome for
 * each.
 */
package com.mivorio.dev86290.app246320;

public enum CacheState
{
	LOADING, 
	FRESH,
	STALE,
	NOT_FOUND,
	EXPANDING,
	EXPANDED,
	SAVING,
	SAVED,
	CANCELLED_LOADING,
	CANCELLED_EXPANDING,
	CANCELLED_SAVING,
	ERROR_LOADING, 
	ERROR_EXPANDING,
	ERROR_SAVING,
	UNKNOWN
}
