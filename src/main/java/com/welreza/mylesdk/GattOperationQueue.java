/*
 * Runs GATT reads and writes one at a time. Callers on any thread add operations to a bounded
 * FIFO, and a single worker thread takes each one and issues it on the BluetoothGatt. The worker
 * then waits on a semaphore until processNext() is called, so the owner must call processNext()
 * once for each finished operation or the queue stops. close() interrupts the worker and ends the
 * queue for good.
 */
package com.welreza.mylesdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;

public
class
GattOperationQueue
{
    /**
     * Picks which BluetoothGatt call process() makes for an operation.
     */
    private
    enum
    OperationType
    {
        ReadChrt,
        WriteChrt,
        ReadDscr,
        WriteDscr,
    }

    /**
     * One queued request: only mChrt is set for the characteristic types and only mDscr for the
     * descriptor types, and mWriteData is null for reads.
     */
    private
    class
    Operation
    {
        public OperationType             mOperationType;
        public BluetoothGattCharacteristic mChrt;
        public BluetoothGattDescriptor   mDscr;
        public byte[] mWriteData;

        public
        Operation(final OperationType operationType
                , final BluetoothGattCharacteristic chrt
                , final BluetoothGattDescriptor dscr
                , final byte[] writeData)
        {
            mOperationType = operationType;
            mChrt = chrt;
            mDscr = dscr;
            mWriteData = writeData;
        }
    }

    ArrayBlockingQueue<Operation> mToProcess;
    BluetoothGatt                 mGatt;
    /**
     * Starts with zero permits, so the worker blocks after each operation until processNext()
     * releases one; any extra releases pile up and let later operations start without waiting.
     */
    Semaphore                     mNextItemLock;
    Thread                        mWorker;

    public
    GattOperationQueue(final BluetoothGatt gatt)
    {
        // Holds up to 1000 pending operations; when it is full, put() blocks the enqueueing thread
        // until the worker takes one.
        mToProcess = new ArrayBlockingQueue<>(1000);
        mNextItemLock = new Semaphore(0);

        mGatt = gatt;
        mWorker = new Thread(
            new Runnable()
            {
                public
                void
                run()
                {
                    // The worker runs until close() interrupts it.
                    while (true)
                    {
                        try
                        {
                            // Blocks while the queue is empty.
                            Operation op = mToProcess.take();
                            process(op);
                            // Wait until processNext() signals that the current operation has finished
                            mNextItemLock.acquire();
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt during take() or acquire() ends the thread, and any
                            // operations still queued are never issued.
                            return;
                        }
                    }
                }
            }
        );
        mWorker.start();
    }

    /**
     * Ends the worker thread; called when the connection this queue serves is gone.
     */
    public
    void
    close()
    {
        mWorker.interrupt();
    }

    public
    void
    writeCharacteristic(final BluetoothGattCharacteristic chrt
                        , final byte[] writeData)
    {
        // A null characteristic is ignored without any error.
        if (chrt!= null)
        {
            try
            {
                mToProcess.put(new Operation(OperationType.WriteChrt
                                             , chrt
                                             , null
                                             , writeData));
            }
            catch (InterruptedException e)
            {
                // If the enqueueing thread is interrupted while the queue is full, this operation
                // is dropped.
                e.printStackTrace();
            }
        }
    }

    public
    void
    readCharacteristic(final BluetoothGattCharacteristic chrt)
    {
        try
        {
            mToProcess.put(new Operation(OperationType.ReadChrt, chrt, null , null));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public
    void
    readDescriptor(final BluetoothGattDescriptor dscr)
    {
        try
        {
            mToProcess.put(new Operation(OperationType.ReadDscr, null, dscr , null));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public
    void
    writeDescriptor(final BluetoothGattDescriptor dscr
                    , final byte[] writeData)
    {
        if (dscr!= null)
        {
            try
            {
                mToProcess.put(new Operation(OperationType.WriteDscr
                               , null
                               , dscr
                               , writeData));
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public
    void
    processNext()
    {
        // Lets the worker move on to the next queued operation.
        mNextItemLock.release();
    }

    private
    void
    process(Operation operation)
    {
        switch(operation.mOperationType)
        {
        case ReadChrt:
            mGatt.readCharacteristic(operation.mChrt);
            break;
        case ReadDscr:
            mGatt.readDescriptor(operation.mDscr);
            break;
        case WriteChrt:
            // The payload is set on the characteristic only when the operation is dequeued, after
            // the previous operation has been released by processNext().
            operation.mChrt.setValue(operation.mWriteData);
            mGatt.writeCharacteristic(operation.mChrt);
            break;
        case WriteDscr:
            operation.mDscr.setValue(operation.mWriteData);
            mGatt.writeDescriptor(operation.mDscr);
            break;
        }
    }
}
