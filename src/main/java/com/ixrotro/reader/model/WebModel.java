/*
 * An empty model that meets WebContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.WebContract;

public class WebModel implements WebContract.Model {
}
