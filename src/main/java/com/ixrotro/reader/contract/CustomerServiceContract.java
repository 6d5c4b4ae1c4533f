/*
 * Empty contract for a customer service screen, where all three roles declare no methods.
 */
package com.ixrotro.reader.contract;

import com.ixrotro.reader.base.BaseView;

public interface CustomerServiceContract {

    public interface Presenter {


    }

    public interface View extends BaseView {


    }

    public interface Model {
    }
}
