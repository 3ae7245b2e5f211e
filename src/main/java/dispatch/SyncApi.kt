package dispatch

import kotlinx.coroutines.CoroutineDispatcher

/** The dispatchers that the sync runs on. */
class SyncApi(val io: CoroutineDispatcher, val disk: CoroutineDispatcher, val default: CoroutineDispatcher, val main: CoroutineDispatcher)
