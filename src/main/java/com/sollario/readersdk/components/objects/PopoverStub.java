package com.sollario.readersdk.components.objects;

import java.io.Serializable;

/**
 * One popover (hot-spot) article on a page: its title and the URL of its HTML.
 */
public class PopoverStub implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String url;
}
