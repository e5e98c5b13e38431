package com.fennenex.lib.nfc;

/**
 * Processing task.
 */
final class ProcessTask implements Runnable {
	final NfcProcessor processor;
	
	/**
	 * Create process task.
	 * @param processor the processor instance
	 */
	ProcessTask(NfcProcessor processor) {
		this.processor = processor;
	}
	
	@Override
	public final void run() {
		// Reuses the fields already stored by process(), so the processor needs no new state here.
		processor.processRecords();
	}
}
