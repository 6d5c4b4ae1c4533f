/*
 * An empty model that meets CustomerServiceContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.CustomerServiceContract;

public class CustomerServiceModel implements CustomerServiceContract.Model {
}
