/*
 * An empty model that meets EventPayContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.EventPayContract;

public class EventPayModel implements EventPayContract.Model {
}
