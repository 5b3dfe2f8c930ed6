/*
 * Binds an AudioPlayer to the remote audio service. On connect it stores the service proxy on the
 * player, registers the player as its callback, starts any source queued while unbound and marks
 * the player connected. On disconnect it only clears that flag.
 */
package com.lanvezo.app.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanvezo.app.sdkservice.ILiveAudioForServer;

final class PlayerConnection
  implements ServiceConnection
{
  final AudioPlayer player;

  PlayerConnection(AudioPlayer player)
  {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.player.service = ILiveAudioForServer.Stub.asInterface(binder);
    try
    {
      this.player.service.registerCallBack(this.player);
      // start a playback that was requested before the service was bound
      if (this.player.pendingSource.length() > 0)
      {
        this.player.service.startPlay(this.player.pendingSource);
        // Reset to the empty string so a later reconnect does not start the same source again.
        this.player.pendingSource = "";
      }
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    // Set after the try block, so a RemoteException still leaves the player marked connected.
    this.player.connected = true;
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.player.connected = false;
  }
}
