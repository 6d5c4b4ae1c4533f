/*
 * Presenter for the customer service view, with no members beyond what BasePresenter provides.
 */
package com.ixrotro.reader.presenter;

import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.contract.CustomerServiceContract;

public class CustomerServicePresenter extends BasePresenter<CustomerServiceContract.View> implements CustomerServiceContract.Presenter {
}
