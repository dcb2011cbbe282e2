/*
 * Binder IPC contract for controlling playback in another process: start a named track, stop,
 * pause, resume, and query whether it is playing, the position, the duration and the track name.
 * Stub is the receiving side, whose onTransact unpacks each call from a Parcel and runs the
 * matching method on the implementation, while Proxy is the calling side, packing the same calls
 * into Parcels and sending them through its IBinder. asInterface picks between them, and both
 * sides depend on the same descriptor token and transaction codes, so the two must change
 * together.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call through Proxy crosses into another process
 * and the transaction can fail.
 */
public interface BgmService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements BgmService {

        /**
         * Written by Proxy as the interface token of each call and checked by enforceInterface in
         * onTransact; a mismatch there throws SecurityException, so both processes must use the
         * same text.
         */
        private static final String DESCRIPTOR = "cn.seltador.ease.IBgmService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when a
            // caller in the same process receives this Binder.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that sends each call through the binder.
         */
        public static BgmService asInterface(IBinder obj) {
            if ((obj == null)) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof BgmService))) {
                return ((BgmService) iin);
            }
            return new BgmService.Stub.Proxy(obj);
        }

        /**
         * Returns the shared fallback that each Proxy method calls instead when transact reports
         * the code was not handled; null means no fallback.
         */
        public static BgmService getDefaultImpl() {
            return BgmService.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the order Proxy wrote them, runs the
         * method, then writes the no-exception header before any result, the same order in which
         * Proxy reads them back.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers with the descriptor without checking a token, which is how a caller
                // learns which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.play(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(descriptor);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(descriptor);
                    this.resume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    // A boolean crosses as an int: true is written as 1, and Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getPosition: {
                    data.enforceInterface(descriptor);
                    long _result = this.getPosition();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(descriptor);
                    long _result = this.getDuration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getTrackName: {
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getTrackName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Codes not listed above go to Binder, which handles the system transaction codes
                // and reports false for unknown ones.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Calling side of the contract: each method writes a call into a Parcel, sends it through
         * mRemote and reads the reply; asInterface returns one whenever the binder comes from
         * another process.
         */
        public static class Proxy implements BgmService {
            /**
             * Static, so a single fallback is shared by every Proxy; it stays null until some code
             * assigns it.
             */
            public static BgmService sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Flag 0 makes transact a blocking call that waits for the reply. Both Parcels come
             * from the pool and are recycled in finally on normal return, fallback return and
             * exception alike.
             */
            @Override
            public void play(java.lang.String trackName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(trackName);
                    // transact returns false when the receiving onTransact did not handle the
                    // code; then the default implementation runs if one is set, otherwise the
                    // reply is read as usual.
                    boolean _status = mRemote.transact(TRANSACTION_play, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().play(trackName);
                        return;
                    }
                    // Rethrows any exception recorded in the reply header instead of returning
                    // normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stop();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pause();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_resume, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().resume();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_isPlaying, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isPlaying();
                    }
                    _reply.readException();
                    // The value is read only after readException succeeds, matching the stub's
                    // order of header first, then result.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getPosition, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPosition();
                    }
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getDuration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getDuration, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDuration();
                    }
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getTrackName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getTrackName, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTrackName();
                    }
                    _reply.readException();
                    // May be null, since readString returns null when the service wrote a null
                    // track name.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes run in declaration order from FIRST_CALL_TRANSACTION; Stub and Proxy in both
         * processes must agree on them, so inserting a method in the middle shifts every later
         * code.
         */
        static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_resume = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getPosition = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getTrackName = (IBinder.FIRST_CALL_TRANSACTION + 7);
    }

    /**
     * Each method has a matching TRANSACTION_ code, an onTransact case and a Proxy method; the
     * track name crosses as a Parcel string and may be null.
     */
    void play(java.lang.String trackName) throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /**
     * Position and duration cross the binder as 64-bit values, written with writeLong and read
     * with readLong.
     */
    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    java.lang.String getTrackName() throws RemoteException;
}
