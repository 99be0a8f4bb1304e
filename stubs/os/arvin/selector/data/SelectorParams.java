package os.arvin.selector.data;

import java.io.Serializable;

/** Stand-in for the media selector library: what to list and how many may be picked. */
public class SelectorParams implements Serializable {
    public MediaType mediaType = MediaType.ALL;
    public int chooseSize = 9;
}
