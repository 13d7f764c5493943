package com.eltavo.trigems;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class CanvasThread extends Thread 
{
	private volatile boolean _run = false;
	private SurfaceHolder _surfaceHolder;
	private Game _game;

	public CanvasThread(SurfaceHolder surfaceHolder, Game game) {
		_surfaceHolder = surfaceHolder;
		_game = game;

	}

	public void setRunning(boolean run) {
		_run = run;
	}

	@Override
	public void run() 
	{
		Canvas c;

		while (_run) 
		{
			c = null;

			try 
			{
				// lockCanvas can return null while the surface is unavailable, so every branch
				// checks c before drawing.
				c = _surfaceHolder.lockCanvas(null);
				
				// Paused is checked before exit, so a paused game draws the pause screen even when
				// exit is also set.
				if (_game.isPaused()) 
				{
					synchronized (_surfaceHolder) 
					{
						if(c != null)
						{
							_game.onDrawPaused(c);
						}
					}
				} 
				else if(_game.isExit())
				{
					synchronized (_surfaceHolder) 
					{
						if(c != null)
						{
							_game.onDrawExit(c);
						}
					}
				}
				else
				{
					synchronized (_surfaceHolder) 
					{
						if(c != null)
						{
							// The game only advances when a canvas was obtained, so no update runs
							// without a matching frame.
							_game.updateGame();
							_game.onDraw(c);
						}
					}
				}
			} 
			finally 
			{
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) 
				{
					_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
