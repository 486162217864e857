package com.lorberio.libserverres;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for deserializing a JSON array into a List of strings.
 */
class AbsResource$2 extends TypeToken<List<String>> {

    final ResourceHandler this$0;

    public AbsResource$2(final ResourceHandler this$0) {
        super();
        this.this$0 = this$0;
    }
}
