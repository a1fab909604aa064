/*
 * Stand-in for Motorola's handset game API class com.motorola.game.GameScreen, which no registry
 * serves. GameView extends it and is shown and cast as a plain MIDP Canvas, so it adds nothing.
 */
package com.motorola.game;

import javax.microedition.lcdui.Canvas;

public abstract class GameScreen extends Canvas
{
}
