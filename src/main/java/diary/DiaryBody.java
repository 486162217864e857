package diary;

/**
 * Base of the blocks a memo body is made of: DiaryBodyText, DiaryBodyImage and DiaryBodyAudio
 * (com.ralrazo.aurora.editor.entry). Readers tell the blocks apart by their class.
 */
public abstract class DiaryBody {
}
