/*
 * An empty model that meets MainContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.MainContract;

public class MainModel implements MainContract.Model {
}
