/*
 * Stores one save slot's game data in the "000" record store, with one record for each kind of
 * data. openSlot must run first: it fixes the slot and opens the store, creating it with ten empty
 * records on first use, and closeStore ends the session. Each save method writes ints with
 * DataOutputStream and overwrites its fixed record, and each load method reads the same layout
 * back. Failures are printed and swallowed, so loads yield null or, for stats, zeros.
 */
package abcd.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Each slot uses five consecutive records, starting at 1 + slot * 5.
public final class SaveData
{
    /**
     * Null until openSlot succeeds and again after closeStore, yet every save and load method uses
     * it directly.
     */
    private RecordStore store;

    /**
     * Record ids for slot s run from 1+5s to 5+5s; slot 1, for example, uses records 6 to 10.
     */
    public int slot;

    public final void openSlot(final int id)
    {
        slot = id;

        try
        {
            store = RecordStore.openRecordStore("000", false);
        }
        catch (final Exception _ex)
        {
            try
            {
                // Record ids start at 1, so the ten empty records are ids 1 to 10 and cover slots
                // 0 and 1 only; for a higher slot, setRecord throws and the exception is caught.
                store = RecordStore.openRecordStore("000", true);

                for (int i = 0; i < 10; i++)
                {
                    store.addRecord(null, 0, 0);
                }

            }
            catch (final Exception _ex2)
            {
                _ex2.printStackTrace();
            }
        }
    }

    public final void closeStore()
    {
        try
        {
            // store is cleared only after a successful close; if closing throws, the old reference
            // stays.
            store.closeRecordStore();
            store = null;
        }
        catch (final RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (final RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public final void saveStats(final int[] stats)
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            // No length prefix is written, and loadStats always reads eight ints, so only an
            // eight-entry array comes back unchanged.
            for (int i = 0; i < stats.length; i++)
            {
                dos.writeInt(stats[i]);
            }

            final byte[] data = baos.toByteArray();
            store.setRecord(1 + slot * 5, data, 0, data.length);
            dos.close();
            baos.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }
    }

    public final void saveStates(final int[] states)
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            // The layout is a count followed by that many ints: {4, 9} becomes 2, 4, 9 in 12
            // bytes.
            dos.writeInt(states.length);

            for (int i = 0; i < states.length; i++)
            {
                dos.writeInt(states[i]);
            }

            final byte[] data = baos.toByteArray();
            store.setRecord(2 + slot * 5, data, 0, data.length);
            dos.close();
            baos.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }
    }

    public final void saveGrid(final int[][] grid)
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(grid.length);

            // Each row is exactly six ints. A shorter row throws before setRecord, so nothing is
            // written, and extra columns are dropped. Three rows take 4 + 3*24 = 76 bytes.
            for (int i = 0; i < grid.length; i++)
            {
                dos.writeInt(grid[i][0]);
                dos.writeInt(grid[i][1]);
                dos.writeInt(grid[i][2]);
                dos.writeInt(grid[i][3]);
                dos.writeInt(grid[i][4]);
                dos.writeInt(grid[i][5]);
            }

            final byte[] data = baos.toByteArray();
            store.setRecord(3 + slot * 5, data, 0, data.length);
            dos.close();
            baos.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }
    }

    public final void saveTwoLists(final int[] list1, final int[] list2)
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            // Two count-prefixed lists sit back to back; {5} and {} encode as 1, 5, 0 in twelve
            // bytes.
            dos.writeInt(list1.length);
            for (int i = 0; i < list1.length; i++)
            {
                dos.writeInt(list1[i]);
            }

            dos.writeInt(list2.length);
            for (int i = 0; i < list2.length; i++)
            {
                dos.writeInt(list2[i]);
            }

            final byte[] data = baos.toByteArray();
            store.setRecord(4 + slot * 5, data, 0, data.length);
            dos.close();
            baos.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }
    }

    public final void saveGear(final int[] gear)
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(gear.length);

            for (int i = 0; i < gear.length; i++)
            {
                dos.writeInt(gear[i]);
            }

            final byte[] data = baos.toByteArray();
            store.setRecord(5 + slot * 5, data, 0, data.length);
            dos.close();
            baos.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }
    }

    public final int[] loadStats()
    {
        // Entries the record cannot supply stay 0: an empty record throws inside the try and gives
        // all zeros, and a short one leaves the tail at 0.
        final int[] stats = new int[8];

        try
        {
            final byte[] data = store.getRecord(1 + slot * 5);
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            for (int i = 0; i < stats.length; i++)
            {
                stats[i] = dis.readInt();
            }

            dis.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }

        return stats;
    }

    public final int[] loadStates()
    {
        int[] states = null;

        try
        {
            final byte[] data = store.getRecord(2 + slot * 5);
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // The leading count sizes the array; an empty record fails at the stream constructor,
            // so null comes back.
            states = new int[dis.readInt()];

            for (int i = 0; i < states.length; i++)
            {
                states[i] = dis.readInt();
            }

            dis.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }

        return states;
    }

    public final int[][] loadGrid()
    {
        int[][] grid = null;

        try
        {
            final byte[] data = store.getRecord(3 + slot * 5);

            // Unlike the other loaders, this one checks for an empty record and returns null
            // without printing a trace.
            if (data != null)
            {
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                grid = new int[dis.readInt()][6];

                for (int i = 0; i < grid.length; i++)
                {
                    grid[i][0] = dis.readInt();
                    grid[i][1] = dis.readInt();
                    grid[i][2] = dis.readInt();
                    grid[i][3] = dis.readInt();
                    grid[i][4] = dis.readInt();
                    grid[i][5] = dis.readInt();
                }

                dis.close();
            }
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }

        return grid;
    }

    public final int[][] loadTwoLists()
    {
        int[][] lists = null;

        try
        {
            final byte[] data = store.getRecord(4 + slot * 5);
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            // If the data ends after the first list, lists[1] stays null while lists itself is
            // still returned.
            lists = new int[2][];

            lists[0] = new int[dis.readInt()];
            for (int i = 0; i < lists[0].length; i++)
            {
                lists[0][i] = dis.readInt();
            }

            lists[1] = new int[dis.readInt()];
            for (int i = 0; i < lists[1].length; i++)
            {
                lists[1][i] = dis.readInt();
            }

            dis.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }

        return lists;
    }

    public final int[] loadGear()
    {
        int[] gear = null;

        try
        {
            final byte[] data = store.getRecord(5 + slot * 5);
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

            // A negative count throws NegativeArraySizeException inside the try, so null comes
            // back.
            gear = new int[dis.readInt()];

            for (int i = 0; i < gear.length; i++)
            {
                gear[i] = dis.readInt();
            }

            dis.close();
        }
        catch (final Exception _ex)
        {
            _ex.printStackTrace();
        }

        return gear;
    }
}
