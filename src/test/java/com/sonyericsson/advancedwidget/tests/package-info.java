/** The tests draw with Robolectric's native graphics, as the example does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.sonyericsson.advancedwidget.tests;

import org.robolectric.annotation.GraphicsMode;
