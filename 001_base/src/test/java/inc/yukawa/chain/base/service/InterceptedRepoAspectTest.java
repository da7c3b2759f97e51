/*
 * Tests InterceptedRepoAspect against a Mockito mock of CrudRepository. One case overrides the
 * three before-hooks to return empty and checks that every listed operation then completes empty
 * without touching the mock. The other stubs create to echo its argument and checks that the key
 * assigner sets an id only on a label that has none.
 */
package inc.yukawa.chain.base.service;

import inc.yukawa.chain.base.core.domain.label.Label;
import inc.yukawa.chain.base.mono.repos.CrudRepository;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

class InterceptedRepoAspectTest {

    @SuppressWarnings("unchecked")
    final CrudRepository<String, Label, String> repo = mock(CrudRepository.class);

    @Test
    void emptyBeforeHookSkipsRepository() {
        RepoAspect<String, Label, String> aspect = new InterceptedRepoAspect<>(repo) {
            @Override
            protected Mono<String> beforeLoad(String key) { return Mono.empty(); }

            @Override
            protected Mono<String> beforeRead(String filter) { return Mono.empty(); }

            @Override
            protected Mono<Label> beforeWrite(Label entity) { return Mono.empty(); }
        };
        Label label = new Label("n", "1");
        assertNull(aspect.load("1").block());
        assertNull(aspect.deleteByKey("1").block());
        assertNull(aspect.count("f").block());
        assertNull(aspect.query("f").block());
        assertTrue(aspect.find("f").collectList().block().isEmpty());
        assertNull(aspect.create(label).block());
        assertNull(aspect.delete(label).block());
        // Holds only if the empty result of each hook ends the call before it reaches the
        // repository.
        verifyNoInteractions(repo);
    }

    @Test
    void keyAssignerRunsOnlyWithoutKey() {
        // Echoing the argument makes the returned label show exactly the key the aspect passed on
        // to create.
        when(repo.create(any())).thenAnswer(i -> Mono.just(i.getArgument(0)));
        RepoAspect<String, Label, String> aspect = new InterceptedRepoAspect<>(repo, l -> l.setId("new"));
        assertEquals("new", aspect.create(new Label("a", null)).block().key());
        // The label already keyed "old" keeps it, so the assigner's "new" is not applied here.
        assertEquals("old", aspect.create(new Label("b", "old")).block().key());
    }
}
