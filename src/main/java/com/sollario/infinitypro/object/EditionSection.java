package com.sollario.infinitypro.object;

import java.io.Serializable;

/**
 * One section of a reader edition: its name and the page it starts on.
 */
public class EditionSection implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String pageNumber;
}
