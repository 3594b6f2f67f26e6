/*
 * Stand-in for an NFC tag (a device): an android.nfc.Tag, made with its hidden constructor, whose
 * INfcTag service answers as a present MIFARE Ultralight tag does, and the intent that Android
 * hands the activity when the phone is tapped on it.
 */
package com.velmerix.tag;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;

public class TagStandIn {
    public static Tag tag(byte[] id) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    // Present and up to date; every operation answers ErrorCodes.SUCCESS (0).
                    if (type == boolean.class) return method.getName().matches("isPresent|isTagUpToDate");
                    if (type == int.class) return 0;
                    return null;
                });
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[] {0x44, 0x00});
        return new Tag(id, new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT},
                new Bundle[] {nfcA, new Bundle()}, 1, 0L, service);
    }

    public static Intent intent(String hexId) {
        byte[] id = new byte[hexId.length() / 2];
        for (int i = 0; i < id.length; i++) id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(id))
                .putExtra(NfcAdapter.EXTRA_ID, id);
    }
}
