/*
 * An empty model that meets EventFragmentContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.EventFragmentContract;

public class EventFragmentModel implements EventFragmentContract.Model {
}
