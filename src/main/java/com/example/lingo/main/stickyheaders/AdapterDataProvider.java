package com.example.lingo.main.stickyheaders;

import com.example.lingo.main.ChatItem;

import java.util.List;

/** An adapter that hands out the rows it shows. */
public interface AdapterDataProvider {
    List<ChatItem> getAdapterData();
}
