/*
 * An empty model that meets SplashContract.Model without adding requests or state.
 */
package com.ixrotro.reader.model;

import com.ixrotro.reader.contract.SplashContract;

public class SplashModel implements SplashContract.Model {
}
