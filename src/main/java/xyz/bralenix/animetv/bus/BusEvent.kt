package xyz.bralenix.animetv.bus

/**
 * Declaration order fixes each ordinal(); reordering constants changes those values.
 */
enum class BusEvent {
    UPDATE_PROGRESS_PLAY_EPISODES,
    CHANGED_CURRENT_EPISODE // Một tập mới được chọn
}
