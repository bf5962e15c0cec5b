/*
 * Reads an NFC tag from an intent into an ItemNFCdata and runs a waiting dialog with a per-second
 * countdown, sending status codes to a caller's Handler as Message objects. parseTag works on its
 * own: it never throws and records every failure as an error code on the returned item. showDialog
 * starts a CountdownTask on a new Timer thread that updates the dialog text on the UI thread and,
 * after timeoutSeconds ticks, sends status 2. The Cancel button sends status 0, dismissDialog
 * stops the dialog and the task, and both status methods reset the elapsed-seconds counter shared
 * with the timer thread.
 */
package com.zallalio.servicejdc.app.widget.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.widget.nfc.ItemNFCdata.emNfc_code_def;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * NFC Reader with 30-second countdown timer.
 * When the countdown ends, a timeout status is sent to the handler.
 */
public class NfcReader {
	private Context context;
	private Handler handler;

	/**
	 * Intent actions a caller can pass to parseTag; matching ignores case.
	 */
	public static String[] NFC_ACTIONS = new String[] { "android.nfc.action.TECH_DISCOVERED", "android.nfc.action.NDEF_DISCOVERED", "android.nfc.action.TAG_DISCOVERED" };

	public NfcReader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * A null action list, or an intent with no action, gives false.
	 */
	private boolean matchesAction(Intent intent, String[] nfc_actions) {
		boolean ret = false;
		if (nfc_actions != null)
			for (String action : nfc_actions) {
				if (action.equalsIgnoreCase(intent.getAction())) {
					ret = true;
					break;
				}
			}
		return ret;
	}

	/**
	 * Masking each nibble with 0x0F drops sign extension; e.g. b = -1 yields 15 and 15, giving
	 * "ff" with lowercase digits.
	 */
	public String byteToHex(byte b) {
		char[] hexDigit = {
				Character.forDigit((b >> 4) & 0x0F, 16),
				Character.forDigit(b & 0x0F, 16)
		};
		return new String(hexDigit);
	}

	/**
	 * Send status code and reset elapsed seconds
	 */
	public void sendStatus(int status) {
		// Resetting here makes the countdown's next pass start again from the full timeout.
		elapsedSeconds = 0;
		Message msg = new Message();
		msg.what = status;
		msg.setData(new Bundle());
		handler.sendMessage(msg);
	}

	public void sendStatusMessage(int status, String sMessage) {
		elapsedSeconds = 0;
		Message msg = new Message();
		msg.what = status;
		Bundle b = new Bundle();
		// The receiver reads the text from the message data under this key.
		b.putString("BUNDLE_NFC_MESSAGE", sMessage);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Cancelling the task stops its future scheduled ticks, so no timeout status is sent after
	 * this call.
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		if (countdownTask != null)
			countdownTask.cancel();

	}

	/**
	 * Two lowercase hex digits per byte with no separator, e.g. {0x04, -1} becomes "04ff".
	 */
	public String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(byteToHex(b));
		}

		return sb.toString();
	}

	/**
	 * Errors come back on the returned item rather than being thrown; an early return leaves any
	 * fields not yet filled unset.
	 */
	public ItemNFCdata parseTag(Intent intent, String[] NFC_actions) {
		ItemNFCdata itemNfcData = new ItemNFCdata();
		try {
			if (matchesAction(intent, NFC_actions) == false) {
				itemNfcData.setErrorCode(emNfc_code_def.err_invalid_action);
				itemNfcData.setErrorMessage(context.getResources().getString(R.string.nfc_msg_invalid_action));
				return itemNfcData;
			}

			// The tag id becomes the uid in hex; without the extra the uid stays null.
			byte[] idTag = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			if (null != idTag) {
				itemNfcData.setUid(bytesToHex(idTag));
			}

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			StringBuilder tagTechList = new StringBuilder("");
			StringBuilder msgTagType = new StringBuilder("");
			// Despite the variable names, sector, block and size counts go into storage, and
			// per-sector auth results go into sectorCheck, matching each builder's header.
			StringBuilder msgTagSector = new StringBuilder("Storage: \n");
			StringBuilder msgTagStorage = new StringBuilder("Sector check: \n");
			StringBuilder msgTagData = new StringBuilder("NDEF Messages: \n");
			// Counts listed techs so that only the first one is written without a leading comma.
			int cnt = 0;
			String techList[] = tag.getTechList();
			int len = techList.length;
			for (int i = 0; i < len; i++) {
				String nfcTech = techList[i];
				// getTechList returns full class names, so the comparison is against the tech
				// class's full name.
				if (nfcTech.equals(MifareClassic.class.getName())) {
					MifareClassic mfc = MifareClassic.get(tag);
					switch (mfc.getType()) {
						case MifareClassic.TYPE_CLASSIC:
							msgTagType.append("TYPE_CLASSIC");
							break;
						case MifareClassic.TYPE_PLUS:
							msgTagType.append("TYPE_PLUS");
							break;
						case MifareClassic.TYPE_PRO:
							msgTagType.append("TYPE_PRO");
							break;
						case MifareClassic.TYPE_UNKNOWN:
							msgTagType.append("TYPE_UNKNOWN");
							break;
					}

					msgTagSector.append("Sectors: ").append(mfc.getSectorCount()).append("\n");
					msgTagSector.append("Blocks: ").append(mfc.getBlockCount()).append("\n");
					msgTagSector.append("Size: ").append(mfc.getSize()).append(" Bytes");

					try
					{
						// The tag must be connected before authentication or block reads; an
						// IOException anywhere here ends parsing with only the uid set.
						mfc.connect();

						for (int j = 0; j < mfc.getSectorCount(); j++)
						{
							// Key A with the default key is tried first, then key B with the same
							// key; a sector that fails both is listed as failed and its blocks are
							// not read.
							if (mfc.authenticateSectorWithKeyA(j, MifareClassic.KEY_DEFAULT))
							{
								msgTagStorage.append("Sector <").append(j).append("> with KeyA auth succ").append("\n");

								// Blocks are read from the sector's first block through its own
								// block count, since counts can differ between sectors.
								int firstBlock = mfc.sectorToBlock(j);
								for (int k = 0; k < mfc.getBlockCountInSector(j); k++) {
									int block = firstBlock + k;
									byte[] bytes = mfc.readBlock(block);
									msgTagStorage.append("  Block <").append(block).append("> ").append(bytesToHex(bytes)).append("\n");
								}
							}
							else if (mfc.authenticateSectorWithKeyB(j, MifareClassic.KEY_DEFAULT))
							{
								msgTagStorage.append("Sector <").append(j).append("> with KeyB auth succ").append("\n");
								int firstBlock = mfc.sectorToBlock(j);

								for (int k = 0; k < mfc.getBlockCountInSector(j); k++)
								{
									int block = firstBlock + k;
									byte[] bytes = mfc.readBlock(block);
									msgTagStorage.append("  Block <").append(block).append("> ").append(bytesToHex(bytes)).append("\n");
								}
							}
							else
							{ msgTagStorage.append("Sector <").append(j).append("> auth failed").append("\n"); }
						}
					}
					catch (IOException e)
					{
						itemNfcData.setErrorCode(emNfc_code_def.err_try_again_scan_keep);
						itemNfcData.setExceptionMessage(e.getMessage());
						itemNfcData.setErrorMessage(context.getResources().getString(R.string.nfc_msg_try_again_scan_keep));
						return itemNfcData;
					}
				} else if (nfcTech.equals(MifareUltralight.class.getName())) {
					MifareUltralight mu = MifareUltralight.get(tag);
					switch (mu.getType()) {
						case MifareUltralight.TYPE_ULTRALIGHT:
							msgTagType.append("Ultralight");
							break;
						case MifareUltralight.TYPE_ULTRALIGHT_C:
							msgTagType.append("Ultralight C");
							break;
						case MifareUltralight.TYPE_UNKNOWN:
							msgTagType.append("Unknown");
							break;
					}
				}

				// Keeps only the simple class name, e.g. "android.nfc.tech.NfcA" becomes "NfcA",
				// for a list such as "NfcA, MifareClassic".
				String[] tempList = nfcTech.split("\\.");
				if (tempList.length > 0) {
					String shortNftTech = tempList[tempList.length - 1];
					cnt++;
					if (cnt == 1) tagTechList.append(shortNftTech);
					else tagTechList.append(", ").append(shortNftTech);
				}
			}

			// Without NDEF messages in the intent, the NDEF text keeps only its header line.
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] msgs = null;
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int ii = 0; ii < rawMsgs.length; ii++) {
					msgs[ii] = (NdefMessage) rawMsgs[ii];
				}

				for (NdefMessage msg : msgs) {
					NdefRecord[] records = msg.getRecords();
					for (NdefRecord record : records) {
						// Only well-known text records are decoded; other records are skipped
						// without notice.
						if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
							try {
								byte[] payload = record.getPayload();

								// status byte: bit 7 = text encoding, bits 0-5 = language code length
								String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
								// Octal 0077 masks the low six bits; e.g. a status byte 0x02 means
								// UTF-8 and a two-byte language code at bytes 1 to 2, with text
								// from byte 3.
								int languageCodeLength = payload[0] & 0077;
								String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
								String text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);

								msgTagData.append(" - ").append(languageCode).append(", ").append(textEncoding).append(", ").append(text).append("\n");
							} catch (UnsupportedEncodingException e) {
								// The parse stops at the first record whose encoding cannot be
								// decoded, and a marker suffix is added to the message.
								itemNfcData.setErrorCode(emNfc_code_def.err_data_parse_error);
								itemNfcData.setExceptionMessage(e.getMessage());
								itemNfcData.setErrorMessage(context.getResources().getString(R.string.nfc_data_parse_error) + "(UnsupportedEncodingE)");
								return itemNfcData;
							}
						}
					}
				}
			}
			// Reached only when nothing returned early; on success the error code is left unset.
			itemNfcData.setTypes(msgTagType.toString());
			itemNfcData.setTechList(tagTechList.toString());
			itemNfcData.setStorage(msgTagSector.toString());
			itemNfcData.setSectorCheck(msgTagStorage.toString());
			itemNfcData.setNdefMessages(msgTagData.toString());

		} catch (Exception e) {
			// Catches everything else, including the NullPointerException raised when the intent
			// carries no tag.
			itemNfcData.setErrorCode(emNfc_code_def.err_unknown);
			itemNfcData.setExceptionMessage(e.getMessage());
			itemNfcData.setErrorMessage(context.getResources().getString(R.string.nfc_error_unknown));
			return itemNfcData;
		}
		return itemNfcData;
	}

	// Dialog
	private AlertDialog dialog = null;
	private CountdownTask countdownTask;

	/**
	 * A value of zero or less shows the plain message and starts no countdown.
	 */
	private int timeoutSeconds = 30; // Default 30 seconds countdown
	/**
	 * Written from the timer thread and by sendStatus on the caller's thread.
	 */
	private int elapsedSeconds = 0;  // Elapsed seconds counter

	/**
	 * A null or empty message becomes the countdown text with the full seconds; only a null title
	 * falls back to the default.
	 */
	public void showDialog(String title, String message) {
		if (message == null || message.equalsIgnoreCase("")) {
			if (timeoutSeconds > 0) {
				message = context.getResources().getString(R.string.nfc_dialog_msg_count, String.valueOf(timeoutSeconds));
			} else {
				message = context.getResources().getString(R.string.nfc_dialog_msg);
			}
		}

		if (title == null) title = context.getResources().getString(R.string.nfc_dialog_title);
		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// status 0: cancelled by the user
						sendStatus(0);
					}
				}).show();
		// With both flags off, the back key and outside touches cannot close the dialog, so it
		// ends through Cancel or dismissDialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (timeoutSeconds > 0) {

			// A new task with its own Timer is made each time, because a TimerTask can be
			// scheduled only once.
			countdownTask = new CountdownTask();
			// status 2: countdown finished
			countdownTask.setResultCode(2);
			// A zero delay makes the first tick show the full count right away, then one tick
			// follows each second.
			countdownTask.timer.schedule(countdownTask, 0, 1000);
		}
	}

	/**
	 * With a 30-second timeout, ticks at elapsed 0 to 29 show 30 down to 1, and the tick at
	 * elapsed 30 resets the counter and sends the result code.
	 */
	private class CountdownTask extends TimerTask {
		private Timer timer = new Timer();
		private int resultCode = 2;
		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		@Override
		public void run() {

			if (timeoutSeconds > 0) {
				if (elapsedSeconds < timeoutSeconds){
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.setMessage(context.getResources().getString(R.string.nfc_dialog_msg_count, String.valueOf(timeoutSeconds - elapsedSeconds)));
						}
					});
					elapsedSeconds++;
					return;
				} else {
					elapsedSeconds = 0;
				}

			}
			// Runs on the timer thread; the Handler delivers the message on its own Looper thread.
			sendStatus(resultCode);
		}
	}
}
