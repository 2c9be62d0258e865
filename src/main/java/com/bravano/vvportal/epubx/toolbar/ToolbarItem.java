package com.bravano.vvportal.epubx.toolbar;

import java.io.Serializable;

/**
 * An item of the reader's toolbar, kept in the reader settings (ReaderSettings.menuItems).
 */
public class ToolbarItem implements Serializable {
}
