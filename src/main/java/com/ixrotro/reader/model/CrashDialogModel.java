/*
 * An empty model that meets CrashDialogContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.CrashDialogContract;

public class CrashDialogModel implements CrashDialogContract.Model {
}
