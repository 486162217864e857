package diary;

/**
 * One block of a memo's body, in list order: DiaryBodyText, DiaryBodyImage or DiaryBodyAudio.
 * Callers tell the kinds apart with instanceof; each kind parcels itself.
 */
public abstract class DiaryBody {
}
