/*
 * Runs registration challenges one at a time. enqueue stores each number with its handler in a
 * FIFO queue and starts a challenge only for the head. onComplete or onError removes the head and
 * starts the next waiting entry. submitCode passes a code to the challenge that is running.
 */
package com.zaltevo.engage.core.challenge

import androidx.annotation.VisibleForTesting
import com.zaltevo.engage.core.util.log.L
import java.util.ArrayDeque
import java.util.Queue

internal class ChallengeQueue @VisibleForTesting constructor(
        private val challenge: IChallenge
) : ChallengeProvider {

    companion object {
        @JvmStatic internal var instance: ChallengeQueue? = null

        /** The one instance, made for challenge on the first call. */
        @JvmStatic
        fun getInstance(challenge: IChallenge): ChallengeQueue = instance ?: ChallengeQueue(challenge).also { instance = it }
        /**
         * The queue lives in the companion object, so every ChallengeQueue shares it rather than
         * owning one. Its head is always the registration whose challenge is running. The 3 is
         * only an initial capacity, and ArrayDeque grows past it.
         */
        val queue: Queue<QueuedRegistration> = ArrayDeque(3)
    }

    @VisibleForTesting
    internal class QueuedRegistration(val number: String, val handler: EngageRegistrationHandler)

    /**
     * A code that arrives while nothing is queued is logged and dropped, not passed to the
     * challenge.
     */
    override fun submitCode(code: String) {
        L.d("Finishing the queue.peek registration")
        if (!queue.isNullOrEmpty()) {
            challenge.endWithCode(code)
        } else L.d("But the queue is empty...")
    }

    override fun enqueue(number: String, handler: EngageRegistrationHandler) {
        L.d("Adding number (XXX${number.takeLast(4)}) to registration queue")
        // A challenge starts at once only when the queue was empty. For example, enqueuing A and
        // then B starts A, and B waits until onComplete or onError fires for A.
        if (queue.isEmpty()) {
            queue.add(QueuedRegistration(number, handler))
            L.d("Starting challenge immediately after adding it to the queue")
            challenge.startChallenge(number, handler)
        } else {
            L.d("Queue is not empty, will wait for the current challenge to be completed")
            queue.add(QueuedRegistration(number, handler))
        } // Else we wait for the current registration challenge to complete
    }

    override fun onComplete() {
        startNextInQueue()
    }

    override fun onError() {
        startNextInQueue()
    }

    /**
     * The finished head is removed first, so peek returns the next waiting registration. That
     * entry stays in the queue as the new head while its challenge runs.
     */
    private fun startNextInQueue() {
        queue.poll() // discard the completed registration record.

        // Get the next number and start
        queue.peek()?.let {
            L.d("Starting the next registration for number (XXX${it.number.takeLast(4)}) in queue")
            challenge.startChallenge(it.number, it.handler)
            return
        }
        L.d("Queue is empty now. No more registration")
    }
}
